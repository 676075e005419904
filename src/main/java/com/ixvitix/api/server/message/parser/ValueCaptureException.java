/*
 * Signals that a message value could not be parsed or captured at the protocol level. Each
 * constructor passes its message and cause to the base exception.
 */
package com.ixvitix.api.server.message.parser;

import com.ixvitix.api.error.IxvitixApiException;

public class ValueCaptureException extends IxvitixApiException {
    private static final long serialVersionUID = 1L;

    public ValueCaptureException() {
        super();
    }

    public ValueCaptureException(String message) {
        super(message);
    }

    public ValueCaptureException(Throwable cause) {
        super(cause);
    }

    public ValueCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
