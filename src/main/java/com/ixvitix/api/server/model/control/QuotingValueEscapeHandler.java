/*
 * Wraps String parameter values in double quotes and strips them back off.
 */
package com.ixvitix.api.server.model.control;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotingValueEscapeHandler implements ValueEscapeHandler {
	private static final Logger log = LoggerFactory.getLogger(QuotingValueEscapeHandler.class);
	
	private QuotingValueEscapeHandler() {
	}
	
	private static final QuotingValueEscapeHandler instance = new QuotingValueEscapeHandler();
	
	public static QuotingValueEscapeHandler getInstance() {
		return instance;
	}
	
	@Override
	public String escape(String value) {
		// Embedded quotes are not escaped, and unescape returns them unchanged because it strips
		// only the outer pair.
		return "\"" + value + "\"";
	}
	
	@Override
	public String unescape(String value) {
		// A lone quote fails the length check and is returned as is, while two quotes give the
		// empty string.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		log.warn("Returning incorrectly escaped value [{}] as is", value);
		return value;
	}
}
