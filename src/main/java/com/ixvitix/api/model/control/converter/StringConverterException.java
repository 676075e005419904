/*
 * Signals text the Boolean, Double and Long converters cannot parse; the constructors forward
 * message and cause to the superclass.
 */
package com.ixvitix.api.model.control.converter;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class StringConverterException extends IxvitixApiRuntimeException {

    private static final long serialVersionUID = 1L;

    public StringConverterException(Throwable cause) {
        super(cause);
    }

    public StringConverterException(String message, Throwable cause) {
        super(message, cause);
    }

    public StringConverterException(String message) {
        super(message);
    }

    public StringConverterException() {
    }
}
