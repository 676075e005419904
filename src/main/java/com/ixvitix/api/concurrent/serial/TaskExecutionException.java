package com.ixvitix.api.concurrent.serial;

/**
 * Thrown when a task run on the serial access queue failed. The cause is the task's own exception when it ran
 * inline on the handler thread, or the ExecutionException that carries it when it ran queued.
 */
public class TaskExecutionException extends SerialAccessQueueException {

	private static final long serialVersionUID = 1L;

	public TaskExecutionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
