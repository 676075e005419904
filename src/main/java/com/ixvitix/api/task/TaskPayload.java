package com.ixvitix.api.task;

import com.ixvitix.api.task.progress.TaskProgress;

import java.util.concurrent.Callable;

/**
 * The work of a task. The task calls it once on an executor's thread and reports the outcome
 * back through the hooks.
 * @param <R> task result type
 */
public interface TaskPayload<R> extends Callable<R> {

    /**
     * @return true if the task should log in detail.
     */
    boolean isVerbose();

    /**
     * @return progress of the task, or null if the task does not report progress.
     */
    TaskProgress getProgress();

    /**
     * @return non-null objects the task is associated with, by which the manager finds it.
     */
    Object[] getAssociationObjects();

    /**
     * @return true if a running task may be interrupted when canceled.
     */
    boolean isInterruptingAllowed();

    /**
     * @return true if the task can currently be canceled.
     */
    boolean isCancellable();

    /**
     * @return true once the task has been canceled.
     */
    boolean isCanceled();

    /**
     * Marks the payload as canceled. A running payload polls isCanceled to stop early.
     * @return true if the payload is now canceled, false if canceling is not allowed.
     */
    boolean cancel();

    /**
     * Called once when the task has completed, with its outcome.
     * @param outcome the outcome of the task.
     */
    void onDone(TaskOutcome outcome);

    /**
     * Called on the executor's thread after a run of the task has ended.
     * @param outcome the outcome of the task.
     */
    void onRunTerminated(TaskOutcome outcome);

    /**
     * Called when the task failed, before onDone.
     * @param executionException the failure cause.
     */
    void handleExecutionFailure(Exception executionException);

    /**
     * @return a short text describing the task to a user.
     */
    String getDescription();
}
