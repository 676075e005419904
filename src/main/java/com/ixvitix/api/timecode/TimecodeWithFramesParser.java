/*
 * Like TimecodeParser, but the caller supplies the frame rate used to read the text.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.validation.ValueValidationErrors;

public interface TimecodeWithFramesParser
{
    public Timecode parse(String timecodeString, double fps, ValueValidationErrors errors);
}
