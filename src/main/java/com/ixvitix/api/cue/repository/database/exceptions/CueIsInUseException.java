package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * Unlike the not-found exceptions, this extends IxvitixApiException rather than its runtime
 * variant.
 */
public class CueIsInUseException extends IxvitixApiException {

	private static final long serialVersionUID = 1L;

	public CueIsInUseException(String msg) {
		super(msg);
	}

	public CueIsInUseException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
