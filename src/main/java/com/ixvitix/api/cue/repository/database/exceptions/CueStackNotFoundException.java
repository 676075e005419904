/*
 * Unchecked error for an absent cue stack; the id constructor formats the message, so id 3 gives
 * "Cue stack with id 3 does not exist".
 */
package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class CueStackNotFoundException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	public CueStackNotFoundException(Integer cueStackId) {
		this("Cue stack with id " + cueStackId + " does not exist");
	}

	public CueStackNotFoundException(String msg) {
		super(msg);
	}

	public CueStackNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
