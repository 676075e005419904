package com.ixvitix.api.task;

/**
 * End result of a task. UNKNOWN until the task is COMPLETED.
 */
public enum TaskOutcome {
    UNKNOWN,
    SUCCEEDED,
    FAILED,
    CANCELED
}
