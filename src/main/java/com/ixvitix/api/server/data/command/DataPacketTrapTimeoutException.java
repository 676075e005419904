/*
 * A DataPacketTrapException subtype for trap timeouts, built with or without a message.
 */
package com.ixvitix.api.server.data.command;

public class DataPacketTrapTimeoutException extends DataPacketTrapException {
    private static final long serialVersionUID = 1L;

    public DataPacketTrapTimeoutException() {

    }

    public DataPacketTrapTimeoutException(String message) {
        super(message);
    }
}
