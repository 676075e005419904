package com.ixvitix.api.task;

import java.beans.PropertyChangeListener;
import java.util.Queue;
import java.util.concurrent.RunnableFuture;

/**
 * A task of a task manager: a payload with an id, a state and an outcome. Listeners hear changes
 * of the property "state".
 * @param <R> task result type
 */
public interface Task<R> extends RunnableFuture<R> {

    Long getId();

    TaskState getState();

    TaskOutcome getOutcome();

    /**
     * @return the result of a task that SUCCEEDED.
     * @throws IllegalStateException if the task did not succeed.
     */
    R getResult();

    /**
     * @return the cause of a task that FAILED.
     * @throws IllegalStateException if the task did not fail.
     */
    Exception getFailureCause();

    /**
     * Moves a NEW task to WAITING and offers it to the given queue.
     * @param queue the executor's queue.
     * @return true if the task was queued.
     */
    boolean enqueueIfValid(Queue<Task<?>> queue);

    /**
     * Moves a NEW or WAITING task to RUNNING; the executor runs the task only if this returns true.
     * @return true if the task may run.
     */
    boolean changeToRunningIfValid();

    /**
     * Called by the executor on its thread after running the task.
     */
    void onRunTerminated();

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

    TaskPayload<R> getPayload();
}
