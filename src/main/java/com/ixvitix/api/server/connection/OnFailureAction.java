package com.ixvitix.api.server.connection;

/**
 * Actions to be performed in case of a failure.
 */
public enum OnFailureAction {
    /** Nothing done */
    NOTHING,
    /** Connection disconnected / closed. */
    DISCONNECT
}
