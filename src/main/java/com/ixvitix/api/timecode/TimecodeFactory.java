/*
 * Gathers construction of Timecode values behind one shared factory object: callers get it through
 * getInstance, and each create method passes its arguments unchanged to a NanosecondsTimecode or
 * ComponentTimecode constructor, so any checking or normalizing happens there. The overloads
 * without a negative flag pass false for it.
 */
package com.ixvitix.api.timecode;

public class TimecodeFactory
{
    /**
     * Protected rather than private so subclasses can exist, yet getInstance only ever returns the
     * instance built here.
     */
    protected TimecodeFactory()
    {
    }

    private final static TimecodeFactory instance = new TimecodeFactory();

    public static TimecodeFactory getInstance()
    {
        return instance;
    }

    // NANOSECOND TIMECODE

    public Timecode createNanosecondsTimecode(long nanoseconds)
    {
        return new NanosecondsTimecode(nanoseconds);
    }
    
    public Timecode createNanosecondsTimecode(long nanoseconds, double fps)
    {
        return new NanosecondsTimecode(nanoseconds, fps);
    }

    // HR:MIN:SEC.FRC

    public Timecode createTimeTimecode(boolean negative, int hours, int minutes, int seconds)
    {
        return new ComponentTimecode(negative, hours, minutes, seconds);
    }
    
    public Timecode createTimeTimecode(boolean negative, int hours, int minutes, double seconds)
    {
        // Takes fractional seconds as a double, such as 5.25, whereas the overload below takes
        // whole seconds plus a separate nanosecond part.
        return new ComponentTimecode(negative, hours, minutes, seconds);
    }
    
    public Timecode createTimeTimecode(boolean negative, int hours, int minutes, int seconds, long subSecondNanoseconds)
    {
        return new ComponentTimecode(negative, hours, minutes, seconds, subSecondNanoseconds);
    }
    
    public Timecode createTimeTimecode(int hours, int minutes, int seconds)
    {
        return new ComponentTimecode(false, hours, minutes, seconds);
    }

    public Timecode createTimeTimecode(int hours, int minutes, double seconds)
    {
        return new ComponentTimecode(false, hours, minutes, seconds);
    }
    
    public Timecode createTimeTimecode(int hours, int minutes, int seconds, long subSecondNanoseconds)
    {
        return new ComponentTimecode(false, hours, minutes, seconds, subSecondNanoseconds);
    }

    // HR:MIN:SEC:FRM
    
    public Timecode createTimeTimecode(boolean negative, int hours, int minutes, int seconds, double fps, int frames)
    {
        // Frame-based variant: the frame rate and frame count are passed together so the receiving
        // constructor can relate one to the other.
        return new ComponentTimecode(negative, hours, minutes, seconds, fps, frames);
    }
    
    public Timecode createTimeTimecode(int hours, int minutes, int seconds, double fps, int frames)
    {
        return new ComponentTimecode(false, hours, minutes, seconds, fps, frames);
    }
}
