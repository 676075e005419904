package com.ixvitix.api.server.connection;

/**
 * Exception signalling that an incompatible data protocol
 * version was found during connecting or use of a server.
 */
public class IncompatibleDataProtocolVersionException extends ServerConnectionException {
    /**
     * There is only a message constructor, so no cause can be attached.
     */
    public IncompatibleDataProtocolVersionException(String msg) {
        super(msg);
    }
}
