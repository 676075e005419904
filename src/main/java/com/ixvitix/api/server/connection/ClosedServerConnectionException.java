/*
 * Exception type for operations attempted on a closed server connection; each constructor forwards
 * its message and cause, when given, to ServerConnectionException.
 */
package com.ixvitix.api.server.connection;

/**
 * Indicates that an operation was attempted on a closed 
 * server connection.
 */
public class ClosedServerConnectionException extends ServerConnectionException {
    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form leaves message and cause to the superclass defaults.
     */
    public ClosedServerConnectionException() {
    }

    public ClosedServerConnectionException(String message) {
        super(message);
    }

    public ClosedServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClosedServerConnectionException(Throwable cause) {
        super(cause);
    }
}
