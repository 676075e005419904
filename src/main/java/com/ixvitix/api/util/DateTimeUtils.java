package com.ixvitix.api.util;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateTimeUtils {

    /**
     * Requires an offset when parsing and always prints one, with "Z" for a zero offset.
     */
    private static final DateTimeFormatter RFC_3339_DATE_TIME_FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final DateTimeFormatter RFC_3339_WITHOUT_OFFSET_DATE_TIME_FORMATTER = DateTimeFormatter.ISO_DATE_TIME;


    private DateTimeUtils()
    {
    }

    /**
     * Parses the provided RFC 3339 timestamp
     * 
     * @param rfc A RFC 3339 timestamp, e.g. {@code 2007-08-06T16:30:59+01:00}
     * @return An equivalent timestamp
     */
    public static ZonedDateTime parseRfc3339( String rfc )
    {
        // Text without an offset fails with DateTimeParseException. The parsed offset becomes the
        // zone, so 2007-08-06T16:30:59+01:00 has zone +01:00.
        return ZonedDateTime.from(RFC_3339_DATE_TIME_FORMATTER.parse(rfc));
    }

    /**
     * Formats the provided timestamp in RFC 3339 format (currently using ISO 8601 since it is a valid subset of RFC
     * 3339)
     * 
     * @param time The timestamp to format
     * @return An equivalent RFC 3339 representation
     */
    public static String toRfc3339( ZonedDateTime time )
    {
        return RFC_3339_DATE_TIME_FORMATTER.format(time);
    }

    /**
     * Formats the provided timestamp according to RFC 3339 but without the offset and "Z" marker for the zero offset.
     * 
     * @param time The timestamp to format
     * @return An RFC 3339 representation without offset
     */
    public static String toRfc3339WithoutOffset( LocalDateTime time )
    {
        // ISO_DATE_TIME prints an offset or zone only when present, and a LocalDateTime has
        // neither. The output looks like 2007-08-06T16:30:59.
        return RFC_3339_WITHOUT_OFFSET_DATE_TIME_FORMATTER.format(time);
    }
}
