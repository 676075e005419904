/*
 * Unchecked error for an absent cue stack schedule, built either from an id or from a ready
 * message.
 */
package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class CueStackScheduleNotFoundException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * A null id prints as "null" in the message, as Java string concatenation does.
	 */
	public CueStackScheduleNotFoundException(Integer cueDateTriggerId) {
		this("Cue stack entry schedule with id " + cueDateTriggerId + " does not exist");
	}

	public CueStackScheduleNotFoundException(String message) {
		super(message);
	}

	public CueStackScheduleNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
