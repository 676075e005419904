package com.ixvitix.api.util;

import java.util.regex.Matcher;

/** Static regular expression utilities */
public final class RegexUtils
{
    private RegexUtils()
    {
    }

    /**
     * @return true when the matcher's pattern has a group of that name and the group took part in the
     *         match; false otherwise, without throwing
     */
    public static boolean isNamedGroupPresent(Matcher matcher, String groupName)
    {
        try {
            return matcher.group(groupName) != null;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
