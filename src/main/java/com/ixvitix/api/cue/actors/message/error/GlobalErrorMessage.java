/*
 * Contract for an error message that exposes nothing but a text through getMessage.
 */
package com.ixvitix.api.cue.actors.message.error;

public interface GlobalErrorMessage {
	public String getMessage();
}
