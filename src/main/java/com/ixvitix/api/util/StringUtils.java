package com.ixvitix.api.util;

/**
 * Static string utilities, among them the un-escaping of parameter values in the server's text messages.
 * A value may be enclosed in double quotes (QuotingValueEscapeHandler adds them on the sending side), and
 * the two characters backslash and 'n' stand for a line break.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /** @return the trimmed string, or null for null */
    public static String safeTrim(String s)
    {
        return (s != null) ? s.trim() : null;
    }

    /** Removes the enclosing double quotes of a message parameter value, if any, and un-escapes it. */
    public static String processMsgParameterString(String value)
    {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return deEscapeMsgParameterString(value);
    }

    /** Turns each backslash-n pair of a message parameter value into a line break. */
    public static String deEscapeMsgParameterString(String value)
    {
        return (value != null) ? value.replace("\\n", "\n") : null;
    }
}
