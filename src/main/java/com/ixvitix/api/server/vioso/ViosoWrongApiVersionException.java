package com.ixvitix.api.server.vioso;

/**
 * Indicates that the requested api call is not supported
 */
public class ViosoWrongApiVersionException extends ViosoApiException {

    /**
     * This extends ViosoApiException, so catch it before any ViosoApiException handler.
     */
    public ViosoWrongApiVersionException(String message) {
        super(message);
    }

}
