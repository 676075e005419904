/*
 * Base exception for stateful connection failures. Each of its four constructors passes the
 * message and the cause straight to IxvitixApiRuntimeException and adds no state of its own.
 */
package com.ixvitix.api.server.connection.stateful;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class StatefulConnectionException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public StatefulConnectionException() {
        super();
    }

    public StatefulConnectionException(String message) {
        super(message);
    }

    public StatefulConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public StatefulConnectionException(Throwable cause) {
        super(cause);
    }
}
