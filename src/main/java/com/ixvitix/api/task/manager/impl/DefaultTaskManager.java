package com.ixvitix.api.task.manager.impl;

import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.TaskPayload;
import com.ixvitix.api.task.TaskState;
import com.ixvitix.api.task.executor.TaskExecutor;
import com.ixvitix.api.task.manager.BulkTaskUpdater;
import com.ixvitix.api.task.manager.TaskManager;
import com.ixvitix.api.task.manager.TaskManagerEvent;
import com.ixvitix.api.task.manager.TaskManagerListener;
import com.ixvitix.api.util.ApiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic task manager implementation.
 *
 */
public class DefaultTaskManager implements TaskManager {
    /**
     * Logger instance.
     */
    private static final Logger log = LoggerFactory.getLogger(DefaultTaskManager.class);
    /**
     * List of registered listeners.
     */
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Instance name.
     */
    private final String name;
    /**
     * Task manager lock and condition variable.
     */
    private final Object taskManagerLock = new Object();
    /**
     * List of executors.
     */
    private final List<TaskExecutor> executors = new ArrayList<TaskExecutor>(16);
    private final Map<Class<? extends TaskExecutor>, TaskExecutor> executorMap =
        new HashMap<Class<? extends TaskExecutor>, TaskExecutor>();
    /**
     * Managed thread that processes the task list.
     */
    private Thread currentDispatcherThread;
    /**
     * Counter for the task ids.
     */
    private long nextTaskId = 1L;
    /**
     * Managed task list.
     */
    private final Map<Long, DefaultManagedTask<?>> tasks = new LinkedHashMap<Long, DefaultManagedTask<?>>();
    /**
     * List of tasks to be submitted.
     */
    private final Set<DefaultManagedTask<?>> pendingTasks = new LinkedHashSet<DefaultManagedTask<?>>();
    /**
     * Mapping from task payload type to list of associated tasks.
     */
    private final Map<Class<? extends TaskPayload>, Map<Long, DefaultManagedTask<?>>> taskByTypeMap =
        new HashMap<Class<? extends TaskPayload>, Map<Long, DefaultManagedTask<?>>>();
    /**
     * Mapping from object to list of associated tasks.
     */
    private final Map<Object, Set<DefaultManagedTask<?>>> taskByAssociationMap =
        new HashMap<Object, Set<DefaultManagedTask<?>>>();
    /**
     * Task manager shutdown mode.
     */
    private boolean shutdown;

    /**
     * Task listener implementation.
     */
    private class TaskPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Object source = evt.getSource();
            if (source instanceof Task<?>) {
                // The membership check runs under the lock, but listeners are called outside it. A
                // removal can therefore happen between the check and the event.
                DefaultManagedTask<?> task = (DefaultManagedTask<?>) source;
                synchronized (taskManagerLock) {
                    if (!tasks.containsKey(task.getId())) {
                        log.warn("Property change event from unknown task [{}]", task);
                        return;
                    }
                }
                fireTaskChangedEvent(task);
            }
        }
    }
    /**
     * Task listener instance.
     */
    private final TaskPropertyChangeListener taskListener =
        new TaskPropertyChangeListener();


    /**
     * Task manager thread runnable class.
     */
    private class HandlerRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (taskManagerLock) {
                do {
                    // stop() clears the field and start() may install a new thread. Comparing by
                    // identity makes an old dispatcher exit, even when a newer one is already
                    // running.
                    if (currentDispatcherThread != Thread.currentThread()) {
                        log.info("Task manager thread {} finishing", Thread.currentThread().getId());
                        break;
                    } else {
                        Iterator<DefaultManagedTask<?>> it = pendingTasks.iterator();
                        while (it.hasNext()) {
                            DefaultManagedTask<?> task = it.next();
                            // Only tasks whose dependency set is empty are dispatched. The others
                            // stay in pendingTasks until successful dependencies remove themselves
                            // in notifyOnTaskDone, or until they are canceled.
                            if (task.getDependencies().isEmpty()) {
                                it.remove();
                                TaskPayload<?> payload = task.getPayload();
                                if (payload.isVerbose()) {
                                    log.debug("Sending task [{}] to executor [{}]", payload, task.getExecutor());
                                }
                                // execute() is called while taskManagerLock is held, so submit,
                                // notifyOnTaskDone and the query methods wait until it returns.
                                task.getExecutor().execute(task);
                            }
                        }
                        try {
                            // The timed wait releases the lock so other threads can submit or
                            // complete tasks. notify() from submit or from a dependency removal
                            // wakes the thread early. Otherwise it rescans pendingTasks at least
                            // once a second.
                            taskManagerLock.wait(1000);
                            log.trace("Task manager thread {} woke up", Thread.currentThread().getId());
                        } catch (InterruptedException ex) {
                            log.debug("Interrupted task manager thread {}", Thread.currentThread().getId());
                        }
                    }
                } while (true);
            }
        }
    }
    /**
     * Runnable for task manager thread.
     */
    private final HandlerRunnable handlerRunnable = new HandlerRunnable();

    /**
     * Constructor.
     *
     * @param _name Name of the task manager instance.
     */
    public DefaultTaskManager(String _name) {
        if (_name == null || _name.isEmpty()) {
            throw new IllegalArgumentException("Null or empty name");
        }
        name = _name;
    }

    /**
     * Adds task execution handler to this manager.
     *
     * @param executor Executor to add.
     * @throws IllegalArgumentException if executor of the same type already added.
     * @throws NullPointerException     if null handler passed in.
     */
    public void addExecutor(TaskExecutor executor) {
        synchronized (taskManagerLock) {
            // Executors are keyed by their exact runtime class. A subclass of an added executor
            // counts as a different type and can be added too.
            Class<? extends TaskExecutor> executorClass = executor.getClass();
            if (executorMap.containsKey(executorClass)) {
                throw new IllegalArgumentException("Executor of class [" + executorClass.getName() + "] already added");
            }
            executors.add(executor);
            executorMap.put(executorClass, executor);
        }
    }

    /**
     * Returns configured executor by class.
     *
     * @param <T>           Executor class.
     * @param executorClass Class to find.
     * @return Executor.
     * @throws IllegalArgumentException If executor not found.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends TaskExecutor> T getExecutor(Class<T> executorClass) {
        T executor;
        synchronized (taskManagerLock) {
            // The lookup is by exact class and does not match subclasses or interfaces. The
            // unchecked cast holds because each entry is stored under its own getClass().
            executor = (T) executorMap.get(executorClass);
            if (executor == null) {
                throw new IllegalArgumentException("Executor of class [" + executorClass.getName() + "] not found");
            }
        }
        return executor;
    }

    /**
     * Starts the manager.
     */
    public void start() {
        synchronized (taskManagerLock) {
            // Calling start() while a dispatcher is running does nothing. After stop(), a new
            // thread is created.
            if (currentDispatcherThread == null) {
                log.info("Task manager starting");
                // The thread is named from the instance name, which is why the constructor rejects
                // null and empty names.
                currentDispatcherThread = new Thread(handlerRunnable, name + "-handler");
                currentDispatcherThread.start();
                log.info("Task manager running on thread {}", currentDispatcherThread.getId());
            }
        }
    }

    /**
     * Stops the manager.
     */
    public void stop() {
        Thread threadToStop;
        synchronized (taskManagerLock) {
            // The reference is swapped out under the lock, but the join happens outside it. The
            // dispatcher needs the lock to leave its wait, so joining while holding the lock would
            // deadlock.
            threadToStop = currentDispatcherThread;
            currentDispatcherThread = null;
        }
        if (threadToStop != null) {
            log.info("Telling task manager {} to stop", threadToStop.getId());
            // Interrupt the thread
            threadToStop.interrupt();
            // Wait until it finishes
            ApiUtils.uninterruptibleJoin(threadToStop);
        }
    }

    @Override
    public boolean shutdown(long waitMs) {
        // Once shutdown is set, submit rejects new tasks. Existing tasks are canceled with
        // cancel(true) and stay until they are removed through notifyOnTaskDone.
        synchronized (taskManagerLock) {
            shutdown = true;
            // Cancel all tasks
            ArrayList<DefaultManagedTask<?>> taskList = new ArrayList<DefaultManagedTask<?>>(tasks.values());
            for (DefaultManagedTask<?> task : taskList) {
                task.cancel(true);
            }
            // Wait for manager to be empty (until tasks get removed)
            long waitStart = System.currentTimeMillis();
            while (!tasks.isEmpty()) {
                try {
                    // waitMs <= 0 means no time limit. Otherwise the remaining time is recomputed
                    // after each wake-up. Example: waitMs 5000 with 1200 ms elapsed waits at most
                    // 3800 ms more. Returns false once the budget is spent with tasks still
                    // present.
                    if (waitMs <= 0) {
                        taskManagerLock.wait();
                    } else {
                        long waitTime = System.currentTimeMillis() - waitStart;
                        long remaining = waitMs - waitTime;
                        if (remaining > 0) {
                            taskManagerLock.wait(remaining);
                        } else {
                            return false;
                        }
                    }
                } catch (InterruptedException ex) {
                    log.trace("Interrupted", ex);
                    log.warn("Interrupt received, but this method is not interruptible");
                }
            }
            return true;
        }
    }

    /**
     * Submits task to manager's queue.
     *
     * @param task         Task to submit.
     * @param dependencies Collection of tasks that must complete before this task is processed.
     * @return Wrapper for his task.
     */
    @Override
    public <R> Task<R> submit(TaskPayload<R> task, Collection<? extends Task<?>> dependencies) {
        DefaultManagedTask<R> managedTask;
        synchronized (taskManagerLock) {
            if (task == null) {
                throw new NullPointerException("Task null");
            }
            if (shutdown) {
                throw new IllegalStateException("Task manager is shutting down");
            }
            // Long.MAX_VALUE is never issued as an id. The counter restarts at 0 only when no
            // tasks are managed, so a live id can't be reused. Otherwise submit fails. Example:
            // the first run issues 1, 2, ...; after the reset the next id is 0.
            if (nextTaskId == Long.MAX_VALUE) {
                log.warn("Task id wrapped");
                if (!tasks.isEmpty()) {
                    throw new IllegalStateException("Failed to reset task id counter");
                }
                nextTaskId = 0L;
            }
            // The id is consumed here even if submit later throws for a bad dependency or a
            // missing executor.
            Long taskId = nextTaskId++;
            managedTask = new DefaultManagedTask<R>(taskId, task, this, taskManagerLock);
            // Add dependencies if any
            if (dependencies != null) {
                for (Task<?> dep : dependencies) {
                    // Unfinished dependencies must be tasks managed by this manager
                    if (!dep.isDone()) {
                        if (dep instanceof DefaultManagedTask) {
                            DefaultManagedTask<?> dmDep = (DefaultManagedTask<?>) dep;
                            if (!tasks.containsKey(dmDep.getId())) {
                                throw new IllegalArgumentException("Dependency [" + dep +
                                    "] must either be done or submited to the manager");
                            }
                            managedTask.getDependencies().add(dmDep);
                        } else {
                            throw new IllegalArgumentException("Dependency [" + dep +
                                "] must either be done or submited to the manager");
                        }
                    }
                }
            }
            // Find executor
            TaskExecutor executor = findExecutor(managedTask);
            if (executor == null) {
                log.error("No executor configured to execute task [{}] of class {}", managedTask, managedTask.getClass().getName());
                throw new IllegalArgumentException("No executor found for task [" + managedTask + "]");
            }
            managedTask.setExecutor(executor);
            // Add task to main task list
            tasks.put(managedTask.getId(), managedTask);
            // Add to map by type
            Class<? extends TaskPayload> taskClass = task.getClass();
            Map<Long, DefaultManagedTask<?>> tasksOfType = taskByTypeMap.get(taskClass);
            if (tasksOfType == null) {
                tasksOfType = new LinkedHashMap<Long, DefaultManagedTask<?>>();
                taskByTypeMap.put(taskClass, tasksOfType);
            }
            tasksOfType.put(managedTask.getId(), managedTask);
            // Add to associated objects map if any
            Object[] associationObjects = task.getAssociationObjects();
            for (Object object : associationObjects) {
                Set<DefaultManagedTask<?>> associatedTasks = taskByAssociationMap.get(object);
                if (associatedTasks == null) {
                    associatedTasks = new LinkedHashSet<DefaultManagedTask<?>>();
                    taskByAssociationMap.put(object, associatedTasks);
                }
                associatedTasks.add(managedTask);
            }
            // Add listener
            managedTask.addPropertyChangeListener(taskListener);
            // Add to pending queue
            pendingTasks.add(managedTask);
            // Wake up processing thread
            taskManagerLock.notify();
            // Notify listeners
            fireTaskAddedEvent(managedTask);
        }
        return managedTask;
    }

    /**
     * Called from task to notify task manager that it has completed.
     *
     * @param task Managed completed task.
     */
    void notifyOnTaskDone(DefaultManagedTask<?> task) {
        // Read before taking the lock. It is only used for logging after removal.
        boolean verbose = task.getPayload().isVerbose();
        synchronized (taskManagerLock) {
            if (!tasks.containsKey(task.getId())) {
                log.warn("Notify on done for unknown task [{}]", task);
                return;
            }
            // Remove from lists
            if (task.getState() == TaskState.COMPLETED) {
                switch (task.getOutcome()) {
                    case SUCCEEDED:
                        // Remove task from collection of all other tasks
                        for (DefaultManagedTask<?> otherTask : tasks.values()) {
                            // Removing the finished task from every dependency set can leave
                            // another pending task ready, so the dispatcher is woken.
                            if (otherTask.getDependencies().remove(task)) {
                                log.debug("Task [{}] removed from dependency list of task [{}]", task, otherTask);
                                // Wake up execution loop
                                taskManagerLock.notify();
                            }
                        }
                        break;
                    case FAILED:
                        log.debug("Task [{}] failed", task);
                        log.debug("Task failure reason", task.getFailureCause());
                        notifyDependentTasksOfFailure(task);
                        break;
                    case CANCELED:
                        // A canceled or failed task cancels all its dependents, so tasks that wait
                        // on it never run.
                        notifyDependentTasksOfFailure(task);
                        // Notify executor
                        if (task.getExecutor() != null) {
                            task.getExecutor().notifyOnCancel(task);
                        }
                        break;
                    default:
                        log.warn("Unknown completed task outcome [{}] for task [{}]", task.getOutcome(), task);
                        break;
                }
                task.removePropertyChangeListener(taskListener);
                // A task canceled before dispatch is still in pendingTasks. Removing it keeps the
                // dispatcher from sending it to an executor.
                pendingTasks.remove(task);
                Class<? extends TaskPayload> taskClass = task.getPayload().getClass();
                Map<Long, DefaultManagedTask<?>> tasksOfType = taskByTypeMap.get(taskClass);
                if (tasksOfType != null) {
                    tasksOfType.remove(task.getId());
                }
                // Remove from maps
                Object[] associationObjects = task.getPayload().getAssociationObjects();
                for (Object object : associationObjects) {
                    Set<DefaultManagedTask<?>> associatedTasks = taskByAssociationMap.get(object);
                    if (associatedTasks != null) {
                        associatedTasks.remove(task);
                        // Empty association sets are dropped, so taskByAssociationMap holds only
                        // objects with live tasks. Type maps are kept even when empty.
                        if (associatedTasks.isEmpty()) {
                            taskByAssociationMap.remove(object);
                        }
                    }
                }
                tasks.remove(task.getId());
                // Fire notify
                fireTaskRemovedEvent(task);
                if (verbose) {
                    log.debug("Task [{}] removed from manager, outcome [{}]", task.getPayload(), task.getOutcome().toString());
                }
            } else {
                log.warn("Notify for non completed task [{}]", task);
            }
        }
    }

    /**
     * Notifies dependent tasks of failure.
     *
     * @param task Task to notify about.
     */
    private void notifyDependentTasksOfFailure(DefaultManagedTask<?> task) {
        // Dependents are collected first and canceled afterwards. A cancel that changes the tasks
        // map therefore can't disturb the iteration over tasks.values().
        List<DefaultManagedTask<?>> dependenciesToCancel = new ArrayList<DefaultManagedTask<?>>();
        for (DefaultManagedTask<?> otherTask : tasks.values()) {
            if (otherTask.getDependencies().contains(task)) {
                // Task depends on this task. Cancel it
                // after the iteration.
                dependenciesToCancel.add(otherTask);
            }
        }
        for (DefaultManagedTask<?> otherTask : dependenciesToCancel) {
            if (otherTask.getPayload().isVerbose()) {
                log.debug("Cancelling task [{}] as a result of termination of task [{}]",
                    otherTask.getPayload(), task.getPayload());
            }
            // cancel(false) is called while this thread holds taskManagerLock. A callback from the
            // cancel into this manager on the same thread re-enters the lock instead of blocking.
            otherTask.cancel(false);
        }
    }

    /**
     * Returns executor that accepts passed in task.
     *
     * @param task Task to execute.
     * @return Executor that can process passed in task if any or null if failed to find.
     * @throws NullPointerException if task parameter is null.
     */
    private TaskExecutor findExecutor(Task<?> task) {
        if (task == null) {
            throw new NullPointerException("Null task");
        }
        // Executors are tried in the order they were added, and the first whose canExecute accepts
        // the task wins.
        for (TaskExecutor executor : executors) {
            if (executor.canExecute(task)) {
                if (task.getPayload().isVerbose()) {
                    log.debug("Dispatching task [{}] to executor [{}]", task, executor);
                }
                return executor;
            }
        }
        log.debug("No executor for task [{}]", task);
        return null;
    }

    /**
     * Adds listener to be notified when tasks added, changed or removed.
     *
     * @param listener Listener to add.
     */
    @Override
    public void addTaskManagerListener(TaskManagerListener listener) {
        listenerList.add(TaskManagerListener.class, listener);
    }

    /**
     * Removes listener from the listener list.
     *
     * @param listener Listener to remove.
     */
    @Override
    public void removeTaskManagerListener(TaskManagerListener listener) {
        listenerList.remove(TaskManagerListener.class, listener);
    }

    /**
     * Fires notification to listeners about added task.
     *
     * @param task Task that was added to the manager.
     */
    protected void fireTaskAddedEvent(Task<?> task) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TaskManagerEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskManagerListener.class) {
                if (e == null) {
                    e = new TaskManagerEvent(this, task);
                }
                ((TaskManagerListener) listeners[i + 1]).taskAdded(e);
            }
        }
    }

    /**
     * Fires notification to listeners about that task has changed.
     *
     * @param task Task thas has changed.
     */
    protected void fireTaskChangedEvent(Task<?> task) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TaskManagerEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskManagerListener.class) {
                if (e == null) {
                    e = new TaskManagerEvent(this, task);
                }
                ((TaskManagerListener) listeners[i + 1]).taskChanged(e);
            }
        }
    }

    /**
     * Fires notification to listeners about completed task.
     *
     * @param task Task that was removed from the manager.
     */
    protected void fireTaskRemovedEvent(Task<?> task) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TaskManagerEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TaskManagerListener.class) {
                if (e == null) {
                    e = new TaskManagerEvent(this, task);
                }
                ((TaskManagerListener) listeners[i + 1]).taskRemoved(e);
            }
        }
    }

    @Override
    public boolean containsTasks() {
        synchronized (taskManagerLock) {
            return !tasks.isEmpty();
        }
    }

    @Override
    public int getTaskCount() {
        synchronized (taskManagerLock) {
            return tasks.size();
        }
    }

    @Override
    public boolean containsTasksOfType(Class<? extends TaskPayload<?>> payloadClass) {
        synchronized (taskManagerLock) {
            Map<Long, DefaultManagedTask<?>> tasksOfType = taskByTypeMap.get(payloadClass);
            // Type maps are never removed after they empty, so an empty map must count as "no
            // tasks".
            return tasksOfType != null && !tasksOfType.isEmpty();
        }
    }

    @Override
    public int getTaskCount(Class<? extends TaskPayload<?>> payloadClass) {
        synchronized (taskManagerLock) {
            Map<Long, DefaultManagedTask<?>> tasksOfType = taskByTypeMap.get(payloadClass);
            return tasksOfType != null ? tasksOfType.size() : 0;
        }
    }

    @Override
    public Task<?>[] getTaskListSnapshot(Class<? extends TaskPayload<?>> payloadClass) {
        synchronized (taskManagerLock) {
            Map<Long, DefaultManagedTask<?>> tasksOfType = taskByTypeMap.get(payloadClass);
            if (tasksOfType != null) {
                Task<?>[] result = new Task<?>[tasksOfType.size()];
                // Returns a new array in submission order. When the type was never seen, the array
                // is empty.
                tasksOfType.values().toArray(result);
                return result;
            } else {
                return new Task<?>[0];
            }
        }
    }

    @Override
    public void getTaskIds(Class<? extends TaskPayload<?>> payloadClass, List<Long> target) {
        synchronized (taskManagerLock) {
            Map<Long, DefaultManagedTask<?>> tasksOfType = taskByTypeMap.get(payloadClass);
            if (tasksOfType != null) {
                // Appends to target without clearing it. target is left unchanged when the type
                // has no entry.
                target.addAll(tasksOfType.keySet());
            }
        }
    }

    @Override
    public Task<?> getTask(Long id) {
        synchronized (taskManagerLock) {
            return tasks.get(id);
        }
    }

    @Override
    public Task<?>[] getAssociatedTaskListSnapshot(Object associatedObject) {
        synchronized (taskManagerLock) {
            Set<DefaultManagedTask<?>> associatedTasks = taskByAssociationMap.get(associatedObject);
            if (associatedTasks != null) {
                Task<?>[] result = new Task<?>[associatedTasks.size()];
                associatedTasks.toArray(result);
                return result;
            } else {
                return new Task<?>[0];
            }
        }
    }

    @Override
    public int bulkTaskUpdate(BulkTaskUpdater updater) {
        synchronized (taskManagerLock) {
            int count = 0;
            // Iterate over a copy so that update can cancel tasks
            ArrayList<DefaultManagedTask<?>> taskList = new ArrayList<DefaultManagedTask<?>>(tasks.values());
            for (DefaultManagedTask<?> task : taskList) {
                boolean updated = updater.updateTask(task);
                if (updated) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public void bulkManagerUpdate(Runnable updater) {
        synchronized (taskManagerLock) {
            // The runnable runs while holding taskManagerLock. It sees a consistent state, and the
            // dispatcher and submitters are blocked until it returns.
            updater.run();
        }
    }
}
