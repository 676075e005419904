package com.ixvitix.api.server.data.impl;

/**
 * This exception indicates that the datapacket start identifier is not as expected.
 */
public class InvalidMagicDataPacketException extends MalformedDataPacketException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructors mirror the superclass. A catch of MalformedDataPacketException also receives
     * this bad start identifier case.
     */
    public InvalidMagicDataPacketException() {
    }

    public InvalidMagicDataPacketException(String message) {
        super(message);
    }

    public InvalidMagicDataPacketException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidMagicDataPacketException(Throwable cause) {
        super(cause);
    }

}
