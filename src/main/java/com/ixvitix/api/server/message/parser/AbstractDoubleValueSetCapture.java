package com.ixvitix.api.server.message.parser;

import java.util.regex.Pattern;

/**
 * Base class for double set value capture - empty values are optionally allowed
 */
public abstract class AbstractDoubleValueSetCapture implements ValueCapture {
    /**
     * When true, an empty value yields an array of nulls instead of an error.
     */
    private final boolean emptyAllowed;
    /**
     * The exact number of parts every non-empty value must have.
     */
    private final int length;
    private final Pattern separatorPattern;
    
    public AbstractDoubleValueSetCapture(int length, String separator) {
        this(false, length, separator);
    }
    
    public AbstractDoubleValueSetCapture(boolean emptyAllowed, int length, String separator) {
        this.emptyAllowed = emptyAllowed;
        this.length = length;
        // \Q...\E quotes the separator, so characters such as "." or "|" split literally.
        separatorPattern = Pattern.compile("\\Q" + separator + "\\E");
    }

    @Override
    public void capture(String key, String value, Object context) throws ValueCaptureException {
        // The array is allocated first, so an allowed empty value passes length nulls.
        Double[] doubleValues = new Double[length];
        
        if (value.isEmpty()) {
            if (emptyAllowed) {
                capture(key, doubleValues, context);
            } else {
                throw new ValueCaptureException("Empty double value for key [" + key + "]");
            }
        } else {
            // Pattern.split drops trailing empty strings. With separator ";" and length 3, "1;2;"
            // splits into 2 parts and fails the length check. "1;;3" keeps an empty middle part,
            // which fails Double.valueOf.
            String[] split = separatorPattern.split(value);
            if (split.length != length) {
                throw new ValueCaptureException("Invalid double set value [" + value + "] for key [" + key + "] - bad length");
            }
            
            for (int i = 0; i < split.length; i++) {
                try {
                    doubleValues[i] = Double.valueOf(split[i]); 
                } catch (NumberFormatException ex) {
                    throw new ValueCaptureException("Invalid double value [" + split[i] + "] at position " + i + "] for key [" + key + "]", ex);
                }                
            }
            
            capture(key, doubleValues, context);
        }
    }
    
    /**
     * Handle values parsed into doubles.
     * Values array is guaranteed to be of specified length and may contain null values.
     * 
     * @param key value key
     * @param values parsed values
     * @param context caller application context
     * @throws ValueCaptureException if capture fails on protocol level (not on application level)
     */
    protected abstract void capture(String key, Double[] values, Object context) throws ValueCaptureException;
}
