/*
 * Exception type declared by ControlTreeBuilder.buildControlTree to report a failure while
 * building a tree.
 */
package com.ixvitix.api.model.control;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * Thrown by ControlTreeBuilder.buildControlTree. Constructors only forward message and cause to
 * IxvitixApiException.
 */
public class ControlTreeBuilderException extends IxvitixApiException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles as long as
     * the class stays compatible.
     */
    private static final long serialVersionUID = 1L;


    public ControlTreeBuilderException() {
        super();
    }

    public ControlTreeBuilderException(Throwable cause) {
        super(cause);
    }

    public ControlTreeBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public ControlTreeBuilderException(String message) {
        super(message);
    }
}
