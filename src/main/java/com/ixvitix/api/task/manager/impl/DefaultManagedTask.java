/*
 * Wraps a task payload in a FutureTask and tracks its lifecycle state, outcome, cached result and
 * failure cause, all read and written under a lock supplied at construction. A task moves from NEW
 * to WAITING when it is put on a queue, from NEW or WAITING to RUNNING when it is picked up, and
 * to COMPLETED in done(), which FutureTask calls once it has finished. On completion done() stores
 * the result or the failure, calls the payload's hooks, tells the owning DefaultTaskManager, and
 * fires a "state" property change while still holding the lock.
 */
package com.ixvitix.api.task.manager.impl;

import com.ixvitix.api.task.FatalTaskExecutionException;
import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.task.TaskPayload;
import com.ixvitix.api.task.TaskState;
import com.ixvitix.api.task.executor.TaskExecutor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Managed task implementation.
 */
final class DefaultManagedTask<R> extends FutureTask<R> implements Task<R> {

    private static final Logger log = LoggerFactory.getLogger(DefaultManagedTask.class);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final Long id;
    private final TaskPayload<R> payload;
    private final DefaultTaskManager taskManager;
    /**
     * Guards state, outcome, resultCache, failureCauseCache and executor, and each state change,
     * so readers never see a half-finished transition.
     */
    private final Object sharedLock; // Scoped shared lock
    private TaskState state = TaskState.NEW;
    private TaskOutcome outcome = TaskOutcome.UNKNOWN;
    private R resultCache;
    private Exception failureCauseCache;
    private TaskExecutor executor;
    /**
     * A LinkedHashSet keeps the order in which dependencies were added. It is not synchronized,
     * and getDependencies hands out this live set, so callers must coordinate their own access to
     * it.
     */
    private final Set<DefaultManagedTask<?>> dependencies = new LinkedHashSet<>();

    DefaultManagedTask(Long id, TaskPayload<R> payload, DefaultTaskManager taskManager, Object sharedLock) {
        // FutureTask runs the payload as its callable, and the value it returns becomes the
        // future's value that done() reads later.
        super(payload);
        this.id = id;
        this.payload = payload;
        this.taskManager = taskManager;
        this.sharedLock = sharedLock;
    }

    @Override
    public Long getId() {
        return id;
    }
    
    @Override
    public TaskState getState() {
        synchronized(sharedLock) {
            return state;
        }
    }
    
    @Override
    public TaskOutcome getOutcome() {
        synchronized(sharedLock) {
            return outcome;
        }
    }

    /**
     * While the task is NEW, WAITING or RUNNING the outcome is still UNKNOWN, so this throws;
     * callers must check getOutcome first.
     */
    @Override
    public R getResult() {
        synchronized(sharedLock) {
            if (this.outcome != TaskOutcome.SUCCEEDED) {
                throw new IllegalStateException("There is no result, check outcome first");
            }
            return resultCache;
        }
    }
    
    @Override
    public Exception getFailureCause() {
        synchronized(sharedLock) {
            if (this.outcome != TaskOutcome.FAILED) {
                throw new IllegalStateException("There is no failure, check outcome first");
            }
            return failureCauseCache;
        }
    }
    
    /**
     * <p>
     * Moves a new task to WAITING state and offers it to the given queue,
     * atomically under the shared lock.
     * </p>
     * @param q
     * @return true if the task was queued, false if it was not in NEW state.
     */
    @Override
    public boolean enqueueIfValid(Queue<Task<?>> q) {
        synchronized(sharedLock) {
            if (this.state != TaskState.NEW) {
                log.warn("Attempted to call onTaskQueued on task [{}] with status {}", this, state);
                return false;
            } else {
                this.state = TaskState.WAITING;
                q.offer(this);
                pcs.firePropertyChange("state", TaskState.NEW, TaskState.WAITING); // Fired while holding the lock
                return true;
            }
        }
    }
    
    /**
     * A NEW task may also go straight to RUNNING without passing through a queue.
     */
    @Override
    public boolean changeToRunningIfValid() {
        synchronized(sharedLock) {
            if (this.state != TaskState.NEW && this.state != TaskState.WAITING) {
                log.warn("Attempted to call onTaskStarted on task [{}] with status {}", this, state);
                return false;
            } else {
                TaskState previousState = this.state;
                this.state = TaskState.RUNNING;
                pcs.firePropertyChange("state", previousState, TaskState.RUNNING); // Fired while holding the lock
                return true;
            }
        }
    }
    
    /**
     * The payload hook runs only after done() has set COMPLETED; an earlier call just logs and
     * returns, so the payload never sees an UNKNOWN outcome.
     */
    @Override
    public void onRunTerminated() {
        synchronized(sharedLock) {
            if (this.state != TaskState.COMPLETED) {
                log.warn("Cleanup called for an uncomplete task [{}]", this);
                return;
            }
            payload.onRunTerminated(this.outcome);
        }
    }

    @Override
    protected final void done() {
        synchronized(sharedLock) {
            TaskState previousState = this.state;
            // Guards against a second completion, so the payload hooks, the manager notification
            // and the event never run twice for one task.
            if (previousState == TaskState.COMPLETED) {
                log.error("Done called more than once on [{}]", this);
                return;
            }
            dependencies.clear(); // Release the dependency object set
            // Then set our end state and outcome...
            if (this.isCancelled() || payload.isCanceled()) {
                // Note: we cannot detect cancel due to interrupt here.
                this.state = TaskState.COMPLETED;
                this.outcome = TaskOutcome.CANCELED; // No result
            } else {
                try {
                    // done() runs only after the future has finished, so this get() returns at
                    // once and does not block.
                    R result = get();
                    this.state = TaskState.COMPLETED;
                    this.outcome = TaskOutcome.SUCCEEDED;
                    this.resultCache = result;
                    this.failureCauseCache = null;
                } catch(InterruptedException ex) {
                    log.trace("Interrupted", ex);
                    Thread.currentThread().interrupt();
                    this.state = TaskState.COMPLETED;
                    this.outcome = TaskOutcome.FAILED;
                    this.resultCache = null;
                    this.failureCauseCache = new FatalTaskExecutionException("FIXME: task status examination interrupted", ex); // Internal error really
                } catch (ExecutionException ex) { // Execution failure
                    log.trace("Execution failed", ex);
                    this.state = TaskState.COMPLETED;
                    this.outcome = TaskOutcome.FAILED;
                    this.resultCache = null;
                    Throwable cause = ex.getCause();
                    // Throwables that are not Exceptions, such as Errors, are wrapped so that
                    // getFailureCause always returns an Exception.
                    if (cause instanceof Exception) {
                        this.failureCauseCache = (Exception) cause;
                    } else {
                        this.failureCauseCache = new FatalTaskExecutionException(cause);
                    }
                }
            }
            // This runs only for the FAILED branches, because the CANCELED and SUCCEEDED branches
            // leave the cache null; a fresh task starts with it null and nothing else sets it.
            if (failureCauseCache != null) {
                // Exceptions from the payload hooks are logged and swallowed, so the manager
                // notification and the property change below still happen.
                try {
                    payload.handleExecutionFailure(failureCauseCache);
                } catch (Exception ex) {
                    log.error("Error during task error handing", ex);
                }
            }
            try {
                payload.onDone(outcome);
            } catch(Exception ex) {
                log.error("Error during task on done cleanup", ex);
            }
            // The manager learns of completion before the property listeners do, and both happen
            // under the lock.
            taskManager.notifyOnTaskDone(this);
            // The previous state is never COMPLETED here, so the old and new values differ and
            // PropertyChangeSupport always delivers this event.
            pcs.firePropertyChange("state", previousState, state); // In sync block area
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized(sharedLock) {
            // The payload is asked first: if it refuses because it is not cancellable, the
            // FutureTask is left alone and false is returned. If the future has already finished,
            // the payload is still marked canceled even though super.cancel returns false.
            boolean cancelled = payload.cancel();
            if (cancelled) {
                // The running thread is interrupted only if the caller allows it and the payload
                // permits interruption.
                return super.cancel(mayInterruptIfRunning && payload.isInterruptingAllowed());
            } else {
                return false;
            }
        }
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    @Override
    public TaskPayload<R> getPayload() {
        return payload;
    }

    
    Set<DefaultManagedTask<?>> getDependencies() {
        return dependencies;
    }

    TaskExecutor getExecutor() {
        synchronized(sharedLock) {
            return executor;
        }
    }
    
    void setExecutor(TaskExecutor executor) {
        synchronized(sharedLock) {
            this.executor = executor;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two tasks are equal when both their id and their manager match, so tasks with the same
        // id in different managers are not equal.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultManagedTask<?> other = (DefaultManagedTask<?>) obj;
        if (this.id != other.id && (this.id == null || !this.id.equals(other.id))) {
            return false;
        }
        if (this.taskManager != other.taskManager && (this.taskManager == null || !this.taskManager.equals(other.taskManager))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, with id 5 (Long hash 5) and a manager hash h: 29*7+5 = 208, then 29*208+h =
        // 6032+h. A null id or manager adds 0.
        int hash = 7;
        hash = 29 * hash + (this.id != null ? this.id.hashCode() : 0);
        hash = 29 * hash + (this.taskManager != null ? this.taskManager.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // Used in the log messages above to name the task by its id and payload.
        return id + ": " + payload.toString();
    }

}
