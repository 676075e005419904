/*
 * Unchecked exception for a wait with a hard timeout that runs out; the traps here put the elapsed
 * milliseconds in its message.
 */
package com.ixvitix.api.server.message;

public class ServerMessageTrapTimeoutException
    extends ServerMessageTrapException {

        private static final long serialVersionUID = 1L;

        public ServerMessageTrapTimeoutException() {
    }

        public ServerMessageTrapTimeoutException(String message) {
        super(message);
    }

}
