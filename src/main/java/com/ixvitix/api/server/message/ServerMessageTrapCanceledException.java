/*
 * Unchecked exception raised when a trap is canceled; the message, when given, carries the cancel
 * reason.
 */
package com.ixvitix.api.server.message;

public class ServerMessageTrapCanceledException
    extends ServerMessageTrapException {

        private static final long serialVersionUID = 1L;

        public ServerMessageTrapCanceledException() {
    }

        public ServerMessageTrapCanceledException(String message) {
        super(message);
    }
}
