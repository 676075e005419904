/*
 * Turns a MEDIALIBRARY_CHANGED server message into a request for the synchronizer to pull the
 * library from the server.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;

public class MediaChangeMessageHandler implements ServerMessageHandler {

    private final MediaSynchronizer mediaSynchronizer;

    public MediaChangeMessageHandler(MediaSynchronizer mediaSynchronizer) {
        // Rejected at construction so handle never dereferences a null synchronizer.
        if (mediaSynchronizer == null) {
            throw new IllegalArgumentException("Null synchronizer");
        }
        this.mediaSynchronizer = mediaSynchronizer;
    }

    @Override
    public boolean handle(ServerMessage message) {
        if (message.getType() == ServerMessageType.MEDIALIBRARY_CHANGED) {
            mediaSynchronizer.requestReceiveFromServer();
            // Returns true for the change message; any other type returns false without touching
            // the synchronizer.
            return true;
        }
        return false;
    }
}
