/*
 * Parses a server message's text into ordered key/value pairs, one pair per line. Lines are
 * separated by the literal two characters backslash and n, but only where they fall outside double
 * quotes. Each line must have the form key=value or the constructor throws. Values are kept raw or
 * passed through StringUtils.processMsgParameterString. A repeated key replaces the earlier value
 * but keeps the first position.
 */
package com.ixvitix.api.server.message;

import com.ixvitix.api.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyValueMessage {

    /**
     * Splits only where an even number of double quotes follows up to the end of the text, so a
     * backslash-n inside a quoted value does not split it.
     */
    private static final Pattern linePattern = Pattern.compile("\\\\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
    /**
     * The lazy key stops at the first '=', so a=b=c gives key a and value b=c; the value may be
     * empty, but the key may not.
     */
    private static final Pattern keyValuePattern = Pattern.compile("^(.+?)=(.*)$");

    private final HashMap<String,String> values = new LinkedHashMap<String, String>();

    private static final Logger log = LoggerFactory.getLogger(KeyValueMessage.class);

    public KeyValueMessage(final ServerMessage message, boolean keepRawValue) {
        final String text = message.getMessageText();
        final String[] lines = linePattern.split(text);
        int cnt = 1;
        for (final String line : lines) {
            final Matcher matcher = keyValuePattern.matcher(line);
            // Lines are counted from 1 in the error text; an empty message text splits into one
            // empty line, which fails here.
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Malformed key value message, line " + cnt + ": [" + line + "]");
            }

            final String rawValue = matcher.group(2);

            if (keepRawValue) {
                values.put(matcher.group(1), rawValue);
            } else {
                values.put(matcher.group(1), StringUtils.processMsgParameterString(rawValue));
            }

            cnt++;
        }
    }

    public Set<String> getKeys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public String getValue(final String key) {
        return values.get(key);
    }

    public Map<String,String> getValues() {
        // Returns a copy, so callers cannot change the parsed pairs; getKeys gives a read-only
        // view instead.
        return new LinkedHashMap<String, String>(values);
    }

    public boolean isTrue(final String key) {
        final String value = getValue(key);
        // A missing key reads as false; otherwise only "true", in any letter case, is true.
        return value != null ? Boolean.parseBoolean(value) : false;
    }
}
