package com.ixvitix.api.server.message.handler;

import com.ixvitix.api.server.message.ServerMessage;

/**
 * Dispatcher of {@link ServerMessage}s.
 */
public interface ServerMessageDispatcher {
    /**
     * Dispatch a {@link ServerMessage}.
     * 
     * @param message message
     */
    void dispatch(ServerMessage message);
}
