/*
 * A DataPacketTrapException subtype for a canceled trap, built with or without a message.
 */
package com.ixvitix.api.server.data.command;

public class DataPacketTrapCanceledException extends DataPacketTrapException {
    private static final long serialVersionUID = 1L;
    
    public DataPacketTrapCanceledException() {
        super();
    }

    public DataPacketTrapCanceledException(String message) {
        super(message);
    }
    
}
