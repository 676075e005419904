package com.ixvitix.api.server.message.handler;

import com.ixvitix.api.server.message.ServerMessage;

/**
 * Handler of a {@link ServerMessage}.
 * Must be thread safe.
 */
public interface ServerMessageHandler {
    public static final int MIN_PRIORITY = 0;
    public static final int MAX_PRIORITY = 100;
    /**
     * This is the midpoint of the range, (100 - 0) / 2 = 50, so handlers can be placed before or
     * after the built-in ones.
     */
    public static final int BUILT_IN_HANDLER_PRIORITY = (MAX_PRIORITY - MIN_PRIORITY) / 2;
    
    /**
     * Handle a {@link ServerMessage}.
     * 
     * @param message - message to handle
     * @return true if the message was handled, false if the message should be handled by another handler
     */
    boolean handle(ServerMessage message);
}
