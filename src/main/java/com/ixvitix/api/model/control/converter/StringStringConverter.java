/*
 * Passes String values through unchanged and treats a whole string as a single list element.
 * Writing a list concatenates its elements with no separator. Reading always returns a one-element
 * array holding the input, so ["ab","c"] becomes "abc" and reads back as ["abc"].
 */
package com.ixvitix.api.model.control.converter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringStringConverter implements StringConverter<String> {

    private static final Logger log = LoggerFactory.getLogger(StringStringConverter.class);
    private static final long serialVersionUID = 1L;
    private static final int INITIAL_BUFFER_SIZE_MIN = 16;
    private static final int INITIAL_BUFFER_SIZE_MAX = 128;

    @Override
    public String convertOneToString(String value) {
        return value;
    }

    @Override
    public void convertOneToStringBuilder(StringBuilder builder, String value) {
        builder.append(value);
    }

    @Override
    public String convertOneFromString(String valueString) {
        return valueString;
    }

    @Override
    public String convertToString(String[] values) {
        if (values.length > 1) {
            // Estimate the buffer size from the length of the first element, clamped to sane bounds.
            int estimate = values[0].length();
            estimate = Math.max(estimate, INITIAL_BUFFER_SIZE_MIN);
            estimate = Math.min(estimate, INITIAL_BUFFER_SIZE_MAX);
            // For ["ab","cdef","g"] the estimate is 2, raised to 16, giving capacity 48 for the
            // 7-char result.
            StringBuilder builder = new StringBuilder(estimate * values.length);
            convertToStringBuilder(builder, values);
            return builder.toString();
        }
        return values[0];
    }

    @Override
    public void convertToStringBuilder(StringBuilder builder, String[] values) {
        for (String value : values) {
            builder.append(value);
        }
    }

    @Override
    public String[] convertFromString(String valuesString) {
        // An empty input still yields a one-element array holding ""; both branches return exactly
        // one element.
        if (valuesString.isEmpty()) {
            return new String[]{ "" };
        }
        String[] values = new String[1];
        values[0] = valuesString;
        return values;
    }
}
