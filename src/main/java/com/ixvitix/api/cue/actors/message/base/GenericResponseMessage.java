/*
 * Immutable reply carrying one boolean, requestOk, set once in the constructor.
 */
package com.ixvitix.api.cue.actors.message.base;

public class GenericResponseMessage {

	private final boolean requestOk;

	public GenericResponseMessage(boolean requestOk) {
		this.requestOk = requestOk;
	}

	public boolean getRequestOk() {
		return requestOk;
	}

}
