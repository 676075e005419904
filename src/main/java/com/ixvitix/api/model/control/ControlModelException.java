package com.ixvitix.api.model.control;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Extends IxvitixApiRuntimeException, while ControlTreeBuilderException extends
 * IxvitixApiException. Each constructor only forwards to its superclass.
 */
public class ControlModelException extends IxvitixApiRuntimeException {

    private static final long serialVersionUID = 1L;


    public ControlModelException() {
        super();
    }

    public ControlModelException(Throwable cause) {
        super(cause);
    }

    public ControlModelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ControlModelException(String message) {
        super(message);
    }
}
