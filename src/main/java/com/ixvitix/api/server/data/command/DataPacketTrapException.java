/*
 * Base runtime exception for packet-trap failures, extending IxvitixApiRuntimeException; the
 * timeout and canceled trap exceptions subclass it, so catching it covers both.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class DataPacketTrapException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public DataPacketTrapException(Throwable cause) {
        super(cause);
    }

    public DataPacketTrapException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataPacketTrapException(String message) {
        super(message);
    }

    public DataPacketTrapException() {

    }
}
