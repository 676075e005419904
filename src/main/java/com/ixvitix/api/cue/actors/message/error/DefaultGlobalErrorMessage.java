/*
 * Holds a fixed error text and returns it unchanged through the GlobalErrorMessage contract; a
 * null text is stored as given.
 */
package com.ixvitix.api.cue.actors.message.error;

public final class DefaultGlobalErrorMessage implements GlobalErrorMessage {
	private final String message;
	
	public DefaultGlobalErrorMessage(String message) {
		this.message = message;
	}

	@Override public String getMessage() {
		return message;
	}
}
