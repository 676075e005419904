/*
 * Unchecked error raised for an absent cue; the id constructor formats its message, e.g. id 7
 * gives "Cue with id 7 does not exist".
 */
package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class CueNotFoundException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	public CueNotFoundException(Integer cueId) {
		this("Cue with id " + cueId + " does not exist");
	}

	public CueNotFoundException(String msg) {
		super(msg);
	}

	public CueNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
