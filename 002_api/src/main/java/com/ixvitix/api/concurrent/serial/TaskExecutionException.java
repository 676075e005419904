package com.ixvitix.api.concurrent.serial;

/**
 * Thrown when a task run on the serial access queue failed; the cause is the task's own exception.
 */
public class TaskExecutionException extends SerialAccessQueueException {

	private static final long serialVersionUID = 1L;

	public TaskExecutionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
