/*
 * A narrower StatefulConnectionException that callers can catch separately; it is built only from
 * a message, so no cause can be attached.
 */
package com.ixvitix.api.server.connection.stateful;

public class StatefulConnectionTimeoutException extends StatefulConnectionException {
    private static final long serialVersionUID = 1L;

    public StatefulConnectionTimeoutException(String message) {
        super(message);
    }
}
