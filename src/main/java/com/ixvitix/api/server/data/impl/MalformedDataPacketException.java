package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * This class represents a datapacket parsing-related problem. Typically it means the data received
 * from the stream is not as expected by this API
 */
public class MalformedDataPacketException extends IxvitixApiRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Base for packet parsing failures such as InvalidMagicDataPacketException; catching this type
     * covers all of them.
     */
    public MalformedDataPacketException() {
    }

    public MalformedDataPacketException(String message) {
        super(message);
    }

    public MalformedDataPacketException(String message, Throwable cause) {
        super(message, cause);
    }

    public MalformedDataPacketException(Throwable cause) {
        super(cause);
    }

}
