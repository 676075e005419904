/*
 * Turns nanosecond counts into text, either as seconds with four rounded decimal places or as a
 * phrase of days, hours, minutes and seconds. The estimated-server-time methods read the value
 * from a ServerTimeProvider and pass it to the matching formatter. One shared instance comes from
 * getInstance; it holds no mutable state.
 */
package com.ixvitix.api.server.time;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public final class ServerTimeFormatter {

    private static final long NANOS_IN_MILLI = TimeUnit.MILLISECONDS.toNanos(1);
    private static final long NANOS_IN_SECOND = TimeUnit.SECONDS.toNanos(1);
    private static final long NANOS_IN_MINUTE = TimeUnit.MINUTES.toNanos(1);
    private static final long NANOS_IN_HOUR = TimeUnit.HOURS.toNanos(1);
    private static final long NANOS_IN_DAY = TimeUnit.DAYS.toNanos(1);

    /**
     * 10000 gives four fractional digits. FRACTIONAL_SCALE is then 100000 ns per last digit, and
     * half of it, 50000 ns, is the threshold for rounding up.
     */
    private static final int FRACTIONAL_SCALE_FACTOR = 10000;
    private static final long FRACTIONAL_SCALE = NANOS_IN_SECOND / FRACTIONAL_SCALE_FACTOR;
    private static final long HALF_FRACTIONAL_SCALE = FRACTIONAL_SCALE / 2;
    /**
     * Indexed by the number of digits in the fraction: one digit gets "000" and four digits get
     * "". Index 0 is never used because Long.toString returns at least one character.
     */
    private static final String[] ZERO_PADDINGS = { "????", "000", "00", "0", "" };

    private ServerTimeFormatter() {
    }

    private static final ServerTimeFormatter instance = new ServerTimeFormatter();

    public static ServerTimeFormatter getInstance() {
        return instance;
    }

    /**
     * For example, 1_234_567_890 ns gives seconds 1 and fractionalNs 234_567_890. fractionMain is
     * then 2345 with a remainder of 67_890, which rounds it up to 2346, so the result is "1.2346".
     */
    public String formatTimeNs(final long timeNs) {
        long seconds = timeNs / NANOS_IN_SECOND;
        final long fractionalNs = timeNs % NANOS_IN_SECOND;

        long fractionMain = fractionalNs / FRACTIONAL_SCALE;

        /*
         * Round fraction, e.g. to 0.1234 s (default value for
         * FRACTIONAL_SCALE_FACTOR).
         * Uses HALF_UP rounding convention for fractions.
         */
        final long fractionRemainder = (fractionalNs % FRACTIONAL_SCALE);
        if (fractionRemainder >= HALF_FRACTIONAL_SCALE) {
            fractionMain++;
            // For example, a fraction of 999_950_000 ns gives 9999 plus a rounding step, making
            // 10000. The fraction resets to 0 and carries into seconds, so 0 s plus that fraction
            // prints as "1.0000".
            if (fractionMain >= FRACTIONAL_SCALE_FACTOR) {
                //  round up to next second
                fractionMain = 0;
                seconds++;
            }
        }

        final String secondsString = Long.toString(seconds);
        final String fractionalString = Long.toString(fractionMain);

        return secondsString + "." + ZERO_PADDINGS[fractionalString.length()] + fractionalString;
    }

    public String formatEstimatedServerTime(final ServerTimeProvider clock) {
        return formatTimeNs(clock.getEstimatedServerTimeNs());
    }

    /**
     * Renders time in a human-friendly, condensed format.
     */
    public String formatEstimatedServerTimeHuman(final ServerTimeProvider clock) {
        return formatTimeNsHuman(clock.getEstimatedServerTimeNs(), true, true);
    }

    public String formatTimeMsHuman(final long timeSeconds, final boolean showZeros, final boolean keepSeconds) {
        // timeSeconds is multiplied by the nanoseconds in one millisecond, so it is treated as
        // milliseconds: 1500 gives "1 second".
        return formatTimeNsHuman(timeSeconds * ServerTimeFormatter.NANOS_IN_MILLI, showZeros, keepSeconds);
    }

    /**
     * Takes whole days, then hours, then minutes, then seconds, subtracting each from the
     * remainder. Any part below one second is dropped, so a value under one second gives an empty
     * string.
     */
    public String formatTimeNsHuman(final long timeNs, final boolean showZeros, final boolean keepSeconds) {

        final ArrayList<String> parts = new ArrayList<String>(4);

        String msg;

        long timeNsRemainder = timeNs;

        boolean hideSeconds = false;

        long days = 0, hours = 0, minutes = 0;

        if (timeNsRemainder >= NANOS_IN_DAY) {
            days = timeNsRemainder / NANOS_IN_DAY;
            timeNsRemainder -= (days * NANOS_IN_DAY);
            msg = days
                    + ((days == 1) ? " day" : " days");
            parts.add(msg);
            // Once days or hours appear, seconds are shown only when keepSeconds is true. With
            // keepSeconds false, 3_661 s gives "1 hour 1 minute".
            hideSeconds = true;
        }

        if (timeNsRemainder >= NANOS_IN_HOUR) {
            hours = timeNsRemainder / NANOS_IN_HOUR;
            timeNsRemainder -= (hours * NANOS_IN_HOUR);
            msg = hours
                    + ((hours == 1) ? " hour" : " hours");
            parts.add(msg);
            hideSeconds = true;
        } else if (showZeros && (days > 0)) {
            parts.add("0 hours");
        }

        if (timeNsRemainder >= NANOS_IN_MINUTE) {
            minutes = timeNsRemainder / NANOS_IN_MINUTE;
            timeNsRemainder -= (minutes * NANOS_IN_MINUTE);
            msg = minutes
                    + ((minutes == 1) ? " minute" : " minutes");
            parts.add(msg);
        } else if (showZeros && ((hours > 0) || (days > 0))) {
            parts.add("0 minutes");
        }

        if ((timeNsRemainder >= NANOS_IN_SECOND) && (keepSeconds || !hideSeconds)) {
            final long seconds = timeNsRemainder / NANOS_IN_SECOND;
            msg = seconds
                    + ((seconds == 1) ? " second" : " seconds");
            parts.add(msg);
        }

        // Parts are separated by single spaces. For example, 90_061 s with keepSeconds gives "1
        // day 1 hour 1 minute 1 second".
        return StringUtils.join(parts, " ");
    }
}
