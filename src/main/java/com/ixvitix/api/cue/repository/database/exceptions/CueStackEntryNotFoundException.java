/*
 * Unchecked error for an absent cue stack entry, found by id or by key; each lookup constructor
 * builds its message and passes it to the message-only constructor.
 */
package com.ixvitix.api.cue.repository.database.exceptions;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class CueStackEntryNotFoundException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;

	public CueStackEntryNotFoundException(Integer cueStackEntryId) {
		this("Cue stack entry with id " + cueStackEntryId + " does not exist");
	}

	public CueStackEntryNotFoundException(CueStackEntryKey key) {
		// The key appears in the message through its toString.
		this("Cue stack entry with key " + key + " does not exist");
	}

	public CueStackEntryNotFoundException(String message) {
		super(message);
	}

	public CueStackEntryNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
