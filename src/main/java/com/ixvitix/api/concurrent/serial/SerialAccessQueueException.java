/*
 * Base exception for serial-queue failures whose constructors are protected, so only subclasses or
 * same-package code create it, passing message and cause to the parent.
 */
package com.ixvitix.api.concurrent.serial;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class SerialAccessQueueException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	protected SerialAccessQueueException() {
	}

	protected SerialAccessQueueException(final String message) {
		super(message);
	}

	protected SerialAccessQueueException(final String message, final Throwable cause) {
		super(message, cause);
	}

	protected SerialAccessQueueException(final Throwable cause) {
		super(cause);
	}
}
