package com.ixvitix.api.server.connection;

/**
 * Interface for connection processes with
 * {@link ServerConnection} objects to report advancement.
 */
public interface ConnectionProcessMonitor {
    /**
     * Sets the current advancement stage of the connection
     * process.
     * @param stage the new stage
     */
    void setStage(ConnectionProcessStage stage);
}
