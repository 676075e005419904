/*
 * Exception for timeout conditions on a server connection; its four constructors mirror those of
 * ServerConnectionException, passing message and cause through unchanged.
 */
package com.ixvitix.api.server.connection;

/**
 * File: ServerConnectionTimeoutException.java<br><br>
 *
 * Indicates some timeout condition occurred with a server connection.
 */
public class ServerConnectionTimeoutException extends ServerConnectionException {
    /**
     * An explicit serial version id keeps the serialized form stable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    public ServerConnectionTimeoutException() {
    }

    public ServerConnectionTimeoutException(String message) {
        super(message);
    }

    public ServerConnectionTimeoutException(Throwable cause) {
        super(cause);
    }

    public ServerConnectionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
