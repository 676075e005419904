/*
 * Converts nanoseconds to seconds and back; the way back rounds to the nearest nanosecond, e.g.
 * 1.5e-9 s gives 2.
 */
package com.ixvitix.api.util;

/** Static time conversions */
public final class TimeUtils
{
    private TimeUtils()
    {
    }

    public static double nanosToSeconds(long nanos)
    {
        return nanos / 1e9;
    }

    public static long secondsToNanos(double seconds)
    {
        return Math.round(seconds * 1e9);
    }
}
