package com.ixvitix.api.server.message.handler;

/**
 * A pipeline that {@link ServerMessage}s traverse. Handlers may be added to or removed from the pipeline.
 * Must be thread safe.
 */
public interface ServerMessagePipeline extends ServerMessageDispatcher {
    /**
     * Add a {@link ServerMessageHandler} to the pipeline.
     * 
     * @param handler - handler to add
     * @param priority - priority of the handler
     * 
     */
    void addHandler(ServerMessageHandler handler, int priority);
    
    /**
     * Remove a {@link ServerMessageHandler} from the pipeline.
     * If the handler was not registered, this call is a no-op.
     * 
     * @param handler - handler to remove
     */
    void removeHandler(ServerMessageHandler handler);
}
