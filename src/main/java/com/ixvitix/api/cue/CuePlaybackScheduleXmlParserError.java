/*
 * Exception raised by the schedule XML parser, with or without the underlying cause of the
 * failure.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.error.IxvitixApiException;

public class CuePlaybackScheduleXmlParserError extends IxvitixApiException {

	private static final long serialVersionUID = 1L;

	public CuePlaybackScheduleXmlParserError(String message) {
		super(message);
	}

	public CuePlaybackScheduleXmlParserError(String message, Throwable cause) {
		super(message, cause);
	}

}
