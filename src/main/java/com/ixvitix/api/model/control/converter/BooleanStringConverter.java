/*
 * Converts Boolean values to and from the text "1" and "0", either one value at a time or as a
 * list joined by ';'. The single-value and list writers use the same mapping. The list parser
 * splits on ';' before mapping each token, so "1;0" round-trips to [true, false].
 */
package com.ixvitix.api.model.control.converter;

import java.util.StringTokenizer;

public class BooleanStringConverter implements StringConverter<Boolean> {

    private static final long serialVersionUID = 1L;
    /**
     * Capacity hint per element for the list builder; three values reserve 15 chars though "1;0;1"
     * needs only 5, and the builder grows if it ever falls short.
     */
    private static final int MAX_REQUIRED_SIZE = 5;

    @Override
    public String convertOneToString(Boolean value) {
        return value ? "1" : "0";
    }

    @Override
    public void convertOneToStringBuilder(StringBuilder builder, Boolean value) {
        builder.append(value ? "1" : "0");
    }

    @Override
    public Boolean convertOneFromString(String valueString) {
        // Only the exact strings "0" and "1" are accepted; "true", " 1" or null all end in
        // StringConverterException.
        if ("0".equals(valueString)) {
            return false;
        } else if ("1".equals(valueString)) {
            return true;
        }
        throw new StringConverterException("Invalid value [" + valueString + "]");
    }

    @Override
    public String convertToString(Boolean[] values) {
        if (values.length > 1) {
            StringBuilder builder = new StringBuilder(MAX_REQUIRED_SIZE * values.length);
            convertToStringBuilder(builder, values);
            return builder.toString();
        }
        // A one-element array skips the builder and gives the bare digit.
        return values[0] ? "1" : "0";
    }

    @Override
    public void convertToStringBuilder(StringBuilder builder, Boolean[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(';');
            }
            builder.append(values[i] ? "1" : "0");
        }
    }

    @Override
    public Boolean[] convertFromString(String valuesString) {
        // Delimiters are not returned as tokens and empty tokens are skipped, so "1;;0" gives two
        // values and "" gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(valuesString, ";", false);
        int tokens = tokenizer.countTokens();
        Boolean[] values = new Boolean[tokens];
        for (int i = 0; i < tokens; i++) {
            String token = tokenizer.nextToken();
            if ("0".equals(token)) {
                values[i] = false;
            } else if ("1".equals(token)) {
                values[i] = true;
            } else {
                throw new StringConverterException("Invalid element [" + token + "] at position [" + i + "] in [" +
                        valuesString + "]");
            }
        }
        return values;
    }
}
