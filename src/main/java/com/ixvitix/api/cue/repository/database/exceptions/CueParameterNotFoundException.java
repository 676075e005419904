/*
 * Unchecked error for an absent cue parameter, looked up either by numeric id or by key; both
 * lookup constructors format a message and delegate to the message constructor.
 */
package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class CueParameterNotFoundException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	public CueParameterNotFoundException(Integer cueParameterId) {
		this("Cue parameter with id " + cueParameterId + " does not exist");
	}

	public CueParameterNotFoundException(CueParameterKey key) {
		// The key is rendered through its toString.
		this("Cue parameter with key " + key + " does not exist");
	}

	public CueParameterNotFoundException(String message) {
		super(message);
	}

	public CueParameterNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
