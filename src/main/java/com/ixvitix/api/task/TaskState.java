package com.ixvitix.api.task;

/**
 * Life cycle state of a task: NEW when submitted, WAITING in an executor's queue, RUNNING on an
 * executor's thread and COMPLETED once its outcome is known.
 */
public enum TaskState {
    NEW,
    WAITING,
    RUNNING,
    COMPLETED
}
