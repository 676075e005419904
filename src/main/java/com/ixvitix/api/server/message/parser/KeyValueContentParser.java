/*
 * Splits a comma-separated key=value string and hands each value to the capture registered for its
 * key, or to the default capture. Consecutive matches must cover the text from its start to its
 * end; any gap or leftover raises ValueCaptureException. Captures run as pairs are read, so an
 * error on a later pair comes after earlier captures have already taken effect.
 */
package com.ixvitix.api.server.message.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyValueContentParser {
    /**
     * Leading whitespace is skipped and the key is everything up to '='. The value is either a
     * double-quoted run, which may contain commas, or text up to the next comma. For example, a=1,
     * b="x,y" gives a→1 and b→x,y.
     */
    private static final Pattern splitPattern = Pattern.compile("\\s*([^=]++)=(\"[^\"]*+\"|[^,]*+)(,|$)");
    private final Map<String, ValueCapture> captureMap = new HashMap<>();
    private ValueCapture defaultCapture;

    public ValueCapture getCapture(String key) {
        return captureMap.get(key);
    }

    public void putCapture(String key, ValueCapture capture) {
        captureMap.put(key, capture);
    }

    public ValueCapture removeCapture(String key) {
        return captureMap.remove(key);
    }

    public ValueCapture getDefaultCapture() {
        return defaultCapture;
    }

    public void setDefaultCapture(ValueCapture defaultCapture) {
        this.defaultCapture = defaultCapture;
    }

    public void parseContent(String content, Object context) throws ValueCaptureException {
        Matcher matcher = splitPattern.matcher(content);

        int expectedStart = 0;
        boolean found = matcher.find();
        while (found) {
            int start = matcher.start();
            if (expectedStart != start) {
                throw new ValueCaptureException("Failed to parse content [" + content + "], unparsed fragment [" + content.substring(expectedStart, start) + "]");
            }

            String key = matcher.group(1);
            ValueCapture capture = captureMap.get(key);
            if (capture == null) {
                if (defaultCapture == null) {
                    throw new ValueCaptureException("No capture for key [" + key + "]");
                } else {
                    capture = defaultCapture;
                }
            }

            String value = matcher.group(2);
            // When the closing quote is missing, the quoted branch fails and the unquoted branch
            // takes text such as "x, so it is rejected here; a lone quote fails the length test.
            if (!value.isEmpty() && value.charAt(0) == '"') {
                if (value.length() < 2 || value.charAt(value.length() - 1) != '"') {
                    throw new ValueCaptureException("Failed to parse content [" + content + "], unterminated quoted value [" + value + "]");
                }
                value = value.substring(1, value.length() - 1);
            }

            capture.capture(key, value, context);

            expectedStart = matcher.end();
            found = matcher.find();
        }

        // Trailing text after the last match ends up here; empty content passes without any
        // capture.
        if (expectedStart < content.length()) {
            throw new ValueCaptureException("Failed to parse content [" + content + "], matcher stopped at [" + content.substring(expectedStart) + "]");
        }
    }
}
