/*
 * Contract for turning a Timecode into text, with a blank form.
 */
package com.ixvitix.api.timecode;

public interface TimecodeFormatter
{
    public String format(Timecode timecode);
    
    public String format(Timecode timecode, boolean ignoreValidity);
    
    public String getBlank();
}
