package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * There was an error in the underlying data repository (eg. database)
 */
public class CueRepositoryFailureException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	public CueRepositoryFailureException(String message) {
		super(message);
	}

	/**
	 * The cause is kept so the underlying repository error stays in the stack trace.
	 */
	public CueRepositoryFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
