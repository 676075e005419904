package com.ixvitix.api.concurrent.serial;

/**
 * Thrown when the serial access queue does not take a task, e.g. because it is full.
 */
public class TaskRejectedException extends SerialAccessQueueException {

	private static final long serialVersionUID = 1L;

	public TaskRejectedException(final String message) {
		super(message);
	}
}
