/*
 * Gives ColonTimecodeParser a stricter pattern: an optional sign, hours:minutes:seconds, then up
 * to three decimals or :frames, e.g. 01:02:03:12.
 */
package com.ixvitix.api.timecode;

import java.util.regex.Pattern;

public class StrictColonTimecodeParser extends ColonTimecodeParser {
	
	private final Pattern colonPattern = Pattern.compile("(-|\\+)?((([0-9]+):)([0-9]{1,2}):)([0-9]{1,2})((\\.([0-9]{1,3}))|(:([0-9]+)))?");
	private final String noMatchError = "Timecode should be in hh:mm:ss:ff or hh:mm:ss(.ss) format";
	
	@Override
	protected Pattern getPattern() {
		return colonPattern;
	}
	
	@Override
	protected String getNoMatchError() {
		return noMatchError;
	}
	
}
