/*
 * Converts Long values to and from decimal text using Long.toString and Long.valueOf, with lists
 * joined by ';'. convertToString sizes a builder and delegates to convertToStringBuilder.
 * convertFromString splits on ';' and parses each token, wrapping NumberFormatException in
 * StringConverterException with the cause kept.
 */
package com.ixvitix.api.model.control.converter;

import java.util.StringTokenizer;

public class LongStringConverter implements StringConverter<Long> {

    private static final long serialVersionUID = 1L;
    /**
     * Per-value capacity hint; Long.MIN_VALUE prints as 20 chars, and the builder simply grows
     * past the hint.
     */
    private static final int MAX_REQUIRED_SIZE = 16;

    @Override
    public String convertOneToString(Long value) {
        return value.toString();
    }

    @Override
    public void convertOneToStringBuilder(StringBuilder builder, Long value) {
        builder.append(value.toString());
    }

    @Override
    public Long convertOneFromString(String valueString) {
        try {
            // Unlike Double.valueOf, Long.valueOf accepts no surrounding whitespace, so " 7"
            // throws; a number outside the long range also fails.
            return Long.valueOf(valueString);
        } catch (NumberFormatException ex) {
            throw new StringConverterException("Invalid value [" + valueString + "]", ex);
        }
    }

    @Override
    public String convertToString(Long[] values) {
        if (values.length > 1) {
            StringBuilder builder = new StringBuilder(MAX_REQUIRED_SIZE * values.length);
            convertToStringBuilder(builder, values);
            return builder.toString();
        }
        return values[0].toString();
    }

    @Override
    public void convertToStringBuilder(StringBuilder builder, Long[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(';');
            }
            builder.append(values[i].toString());
        }
    }

    @Override
    public Long[] convertFromString(String valuesString) {
        // Splits on ';' and skips empty tokens: "3;;-4" gives [3, -4], "" gives an empty array,
        // and "3; 4" fails at position 1.
        StringTokenizer tokenizer = new StringTokenizer(valuesString, ";", false);
        int tokens = tokenizer.countTokens();
        Long[] values = new Long[tokens];
        for (int i = 0; i < tokens; i++) {
            String token = tokenizer.nextToken();
            try {
                values[i] = Long.valueOf(token);
            } catch (NumberFormatException ex) {
                throw new StringConverterException("Invalid element [" + token + "] at position [" + i + "] in [" +
                        valuesString + "]", ex);
            }
        }
        return values;
    }
}
