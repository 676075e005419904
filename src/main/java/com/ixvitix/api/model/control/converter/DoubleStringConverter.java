/*
 * Converts Double values to and from text using Double.toString and Double.valueOf, with lists
 * joined by ';'. convertToString sizes a builder and delegates to convertToStringBuilder.
 * convertFromString splits on ';' and parses each token, wrapping NumberFormatException in
 * StringConverterException with the cause kept.
 */
package com.ixvitix.api.model.control.converter;

import java.util.StringTokenizer;

public class DoubleStringConverter implements StringConverter<Double> {

    private static final long serialVersionUID = 1L;
    /**
     * Per-value capacity hint; two values reserve 64 chars for output such as "1.5;2.0E10".
     */
    private static final int MAX_REQUIRED_SIZE = 32;

    @Override
    public String convertOneToString(Double value) {
        return value.toString();
    }

    @Override
    public void convertOneToStringBuilder(StringBuilder builder, Double value) {
        builder.append(value.toString());
    }

    @Override
    public Double convertOneFromString(String valueString) {
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms like "NaN", "Infinity"
            // and "1e3".
            return Double.valueOf(valueString);
        } catch (NumberFormatException ex) {
            throw new StringConverterException("Invalid value [" + valueString + "]", ex);
        }
    }

    @Override
    public String convertToString(Double[] values) {
        if (values.length > 1) {
            StringBuilder builder = new StringBuilder(MAX_REQUIRED_SIZE * values.length);
            convertToStringBuilder(builder, values);
            return builder.toString();
        }
        // A single value is written without a separator, e.g. [2.5] gives "2.5".
        return values[0].toString();
    }

    @Override
    public void convertToStringBuilder(StringBuilder builder, Double[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(';');
            }
            builder.append(values[i].toString());
        }
    }

    @Override
    public Double[] convertFromString(String valuesString) {
        // Empty tokens are dropped, so "1.5;;2" parses to two values, and a failing token's
        // reported position counts only non-empty tokens.
        StringTokenizer tokenizer = new StringTokenizer(valuesString, ";", false);
        int tokens = tokenizer.countTokens();
        Double[] values = new Double[tokens];
        for (int i = 0; i < tokens; i++) {
            String token = tokenizer.nextToken();
            try {
                values[i] = Double.valueOf(token);
            } catch (NumberFormatException ex) {
                throw new StringConverterException("Invalid element [" + token + "] at position [" + i + "] in [" +
                        valuesString + "]", ex);
            }
        }
        return values;
    }
}
