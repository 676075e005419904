/*
 * Contract for parsing text into a Timecode, reporting problems into the supplied collector.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.validation.ValueValidationErrors;

public interface TimecodeParser
{
    public Timecode parse(String timecodeString, ValueValidationErrors errors);
}
