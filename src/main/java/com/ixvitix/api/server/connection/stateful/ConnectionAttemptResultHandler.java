/*
 * Callbacks for the outcomes of StatefulConnection.connectLater(ConnectionAttemptResultHandler).
 */
package com.ixvitix.api.server.connection.stateful;

public interface ConnectionAttemptResultHandler {
    void onSuccess();
    void onAbort();
    void onError(Exception ex);
}
