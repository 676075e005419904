package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * This extends IxvitixApiException, not the runtime variant the not-found exceptions use.
 */
public class DuplicateCueParameterException extends IxvitixApiException {

	private static final long serialVersionUID = 1L;

	public DuplicateCueParameterException(String message) {
		super(message);
	}

	public DuplicateCueParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
