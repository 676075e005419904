/*
 * Exception for a server connection operation that cannot go ahead without blocking; the
 * constructors forward message and cause to ServerConnectionException.
 */
package com.ixvitix.api.server.connection;

/**
 * Indicates that a server connection operation would
 * block, if allowed to.
 */
public class ServerConnectionWouldBlockException extends ServerConnectionException {
    private static final long serialVersionUID = 1L;

    /**
     * The empty constructor relies on the superclass no-argument constructor.
     */
    public ServerConnectionWouldBlockException() {
    }

    public ServerConnectionWouldBlockException(String message) {
        super(message);
    }

    public ServerConnectionWouldBlockException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerConnectionWouldBlockException(Throwable cause) {
        super(cause);
    }
}
