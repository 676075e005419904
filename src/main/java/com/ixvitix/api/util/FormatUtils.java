package com.ixvitix.api.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Static formatting utilities */
public final class FormatUtils
{
    /** ISO 8601 (and xs:dateTime) time with milliseconds and zone offset, e.g. 2020-01-31T12:00:00.000Z */
    private static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";


    private FormatUtils()
    {
    }

    /**
     * @return a new format, which the caller may change; the decimal separator is '.' in every locale
     */
    public static DecimalFormat getDecimalFormat(String pattern)
    {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
    }

    /** Formats the time in UTC. */
    public static String formatIso8601Time(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Parses what {@link #formatIso8601Time(Date)} and {@link #formatCurrentIso8601TimeWithTimezone()} write. */
    public static Date parseIso8601Time(String text) throws ParseException
    {
        return new SimpleDateFormat(ISO8601_PATTERN, Locale.ROOT).parse(text);
    }

    /** The current time with this machine's zone offset. */
    public static String formatCurrentIso8601TimeWithTimezone()
    {
        return new SimpleDateFormat(ISO8601_PATTERN, Locale.ROOT).format(new Date());
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHex(byte[] bytes)
    {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /** Lower-case hex, eight digits. */
    public static String toHex(int value)
    {
        return String.format("%08x", value);
    }
}
