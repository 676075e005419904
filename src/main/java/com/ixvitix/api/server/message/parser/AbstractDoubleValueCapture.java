package com.ixvitix.api.server.message.parser;

/**
 * Base class for double value captures - empty values are rejected.
 */
public abstract class AbstractDoubleValueCapture implements ValueCapture {
    @Override
    public void capture(String key, String value, Object context) throws ValueCaptureException {
        // The value must be non-null. An empty value is always rejected here, before parsing.
        if (value.isEmpty()) {
            throw new ValueCaptureException("Empty double value for key [" + key + "]");
        } else {
            captureNonEmpty(key, value, context);
        }
    }
    
    /**
     * Handle non-empty value parsing into double
     * 
     * @param key value key
     * @param value non-empty value
     * @param context caller application context
     * @throws ValueCaptureException if capture fails on protocol level (not on application level)
     */
    protected void captureNonEmpty(String key, String value, Object context) throws ValueCaptureException {
        Double doubleValue;
        try {
            // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", and tolerates
            // surrounding whitespace. Anything else is rethrown as ValueCaptureException with the
            // original cause.
            doubleValue = Double.valueOf(value); 
        } catch (NumberFormatException ex) {
            throw new ValueCaptureException("Invalid double value [" + value + "] for key [" + key + "]", ex);
        }
        
        capture(key, doubleValue, context);
    }
    
    /**
     * Handle a value parsed into double
     * 
     * @param key value key
     * @param value parsed value
     * @param context caller application context
     * @throws ValueCaptureException if capture fails on protocol level (not on application level)
     */
    protected abstract void capture(String key, Double value, Object context) throws ValueCaptureException;
}
