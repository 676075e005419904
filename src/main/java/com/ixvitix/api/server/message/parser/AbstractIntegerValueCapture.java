/*
 * Turns a string value into an Integer and passes it to the subclass's Integer overload. Empty and
 * malformed input are mapped to ValueCaptureException.
 */
package com.ixvitix.api.server.message.parser;

/**
 * Base class for integer value captures.
 */
public abstract class AbstractIntegerValueCapture implements ValueCapture {
    /**
     * When true, an empty value is passed on as null instead of being rejected.
     */
    private final boolean nullable;
    
    public AbstractIntegerValueCapture() {
        this(false);
    }
    
    public AbstractIntegerValueCapture(boolean nullable) {
        this.nullable = nullable;
    }
    
    @Override
    public void capture(String key, String value, Object context) throws ValueCaptureException {
        if (value.isEmpty()) {
            if (nullable) {
                // The cast selects the Integer overload; a bare null would be ambiguous between
                // the two capture methods.
                capture(key, (Integer) null, context);
            } else {
                throw new ValueCaptureException("Empty integer value for key [" + key + "]");
            }
        } else {
            Integer integerValue;
            try {
                // Out-of-range text such as 2147483648 also fails here and is reported as an
                // invalid value.
                integerValue = Integer.valueOf(value); 
            } catch (NumberFormatException ex) {
                throw new ValueCaptureException("Invalid integer value [" + value + "] for key [" + key + "]", ex);
            }
            
            capture(key, integerValue, context);
        }
    }
    
    public abstract void capture(String key, Integer value, Object context) throws ValueCaptureException;
}
