package com.ixvitix.api.server.vioso;

/**
 * Indicates that the calibration mode is not supported on the server
 */
public class ViosoNotSupportedException extends ViosoApiException {

    /**
     * This extends ViosoApiException, so catch it before any ViosoApiException handler.
     */
    public ViosoNotSupportedException(String message) {
        super(message);
    }

}
