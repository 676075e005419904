package com.ixvitix.api.task.executor;

import com.ixvitix.api.task.Task;

/**
 * Runs the tasks a task manager hands to it. The manager calls these methods while holding its
 * lock, so they must not block.
 */
public interface TaskExecutor {

    /**
     * @param task a task.
     * @return true if this executor runs tasks like the given one.
     */
    boolean canExecute(Task<?> task);

    /**
     * Accepts a task for running.
     * @param task the task to run.
     */
    void execute(Task<?> task);

    /**
     * Told when an accepted task has been canceled.
     * @param task the canceled task.
     */
    void notifyOnCancel(Task<?> task);
}
