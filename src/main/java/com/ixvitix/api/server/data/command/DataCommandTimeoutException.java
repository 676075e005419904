/*
 * A DataCommandException subtype for command timeouts, built with a message, a cause, both or
 * neither.
 */
package com.ixvitix.api.server.data.command;

public class DataCommandTimeoutException extends DataCommandException {
    private static final long serialVersionUID = 1L;
    
    public DataCommandTimeoutException() {

    }

    public DataCommandTimeoutException(String message) {
        super(message);
    }

    public DataCommandTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataCommandTimeoutException(Throwable cause) {
        super(cause);
    }
}
