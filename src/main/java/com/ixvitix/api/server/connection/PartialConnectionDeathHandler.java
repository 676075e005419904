package com.ixvitix.api.server.connection;

/**
 * Handler interface for when a part of a connection dies.
 */
public interface PartialConnectionDeathHandler {
    /**
     * The connection part is typed as Object, so handlers have to check its type themselves.
     */
    void handleDeathOf(Object connection, Exception exception);
}
