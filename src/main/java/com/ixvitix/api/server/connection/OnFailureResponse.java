package com.ixvitix.api.server.connection;

/**
 * File: OnFailureResponse.java<br><br>
 *
 * Responses to a failure.
 */
public enum OnFailureResponse {
    /**
     * Passed with an OnFailureAction to ServerConnection.sendCommand to choose what a failed send
     * does.
     */
    RETURN,
    THROW
}
