/*
 * Unchecked base for trap failures, built on IxvitixApiRuntimeException; the cancel and timeout
 * exceptions extend it, so one catch clause handles both.
 */
package com.ixvitix.api.server.message;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class ServerMessageTrapException extends IxvitixApiRuntimeException {

        private static final long serialVersionUID = 1L;

        public ServerMessageTrapException(Throwable cause) {
        super(cause);
    }

    public ServerMessageTrapException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerMessageTrapException(String message) {
        super(message);
    }

    public ServerMessageTrapException() {
    }

}
