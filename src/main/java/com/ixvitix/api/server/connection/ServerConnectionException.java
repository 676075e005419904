package com.ixvitix.api.server.connection;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Base type for failures of a server connection. Unchecked, so the connection's methods need not
 * declare it; ClosedServerConnectionException, ServerConnectionTimeoutException,
 * ServerConnectionWouldBlockException and IncompatibleDataProtocolVersionException extend it.
 */
public class ServerConnectionException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public ServerConnectionException() {
        super();
    }

    public ServerConnectionException(String message) {
        super(message);
    }

    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerConnectionException(Throwable cause) {
        super(cause);
    }
}
