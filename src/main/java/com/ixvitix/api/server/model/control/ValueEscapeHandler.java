/*
 * Converts attribute values between their server wire form and plain form.
 */
package com.ixvitix.api.server.model.control;

public interface ValueEscapeHandler {
	public String escape(String value);
	public String unescape(String value);
}
