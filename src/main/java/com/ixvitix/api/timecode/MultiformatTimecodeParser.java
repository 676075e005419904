/*
 * Routes timecode text to one of two parsers. Text with any digits-followed-by-letters token goes
 * to the shared FreeTimecodeParser, which ignores fps; anything else goes to a new
 * ColonTimecodeParser with the given fps. The overload without fps passes 0.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.validation.ValueValidationErrors;

public class MultiformatTimecodeParser implements TimecodeParser, TimecodeWithFramesParser {
	private MultiformatTimecodeParser() {
		super();
	}
	
	private static final MultiformatTimecodeParser instance = new MultiformatTimecodeParser();
	
	public static MultiformatTimecodeParser getInstance() {
		return instance;
	}


	@Override
	public Timecode parse(String string, double fps, ValueValidationErrors errors) {
		FreeTimecodeParser freeParser = FreeTimecodeParser.getInstance();
		
		if (freeParser.containsComponentPattern(string)) {
			return freeParser.parse(string, errors);
		} else {
			return new ColonTimecodeParser().parse(string, fps, errors);
		}
	}

	@Override
	public Timecode parse(String string, ValueValidationErrors errors) {
		return parse(string, 0 /* fps */, errors);
	}
}
