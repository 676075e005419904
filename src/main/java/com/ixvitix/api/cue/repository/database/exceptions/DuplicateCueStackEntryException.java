package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * This extends IxvitixApiException, not the runtime variant the not-found exceptions use.
 */
public class DuplicateCueStackEntryException extends IxvitixApiException {

	private static final long serialVersionUID = 1L;

	public DuplicateCueStackEntryException(String message) {
		super(message);
	}

	public DuplicateCueStackEntryException(String message, Throwable cause) {
		super(message, cause);
	}

}
