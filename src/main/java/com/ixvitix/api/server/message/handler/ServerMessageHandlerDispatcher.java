/*
 * Keeps handlers in a list ordered by descending priority and offers each dispatched message to
 * them in that order until one returns true. addHandler, removeHandler and getHandlers serialize
 * on the list's monitor. dispatch iterates the copy-on-write list without locking and sees the
 * handlers present when its iteration began. Handlers are identified by their own equals, so each
 * can be registered at most once.
 */
package com.ixvitix.api.server.message.handler;

import com.ixvitix.api.server.message.ServerMessage;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server message dispatcher which is based on a prioritized list of message handlers.
 * A dispatched message is offered to handlers in prioritized order, until one handler accepts the message
 * or all handlers have refused to handle the message and the message is dropped.
 * Handlers registered with same priority are evaluated in unspecified order.
 */
public class ServerMessageHandlerDispatcher implements ServerMessagePipeline {
    private static final Logger log = LoggerFactory.getLogger(ServerMessageHandlerDispatcher.class);
    
    /**
     * Pairs a handler with its priority, so that contains and remove find an entry by the handler
     * alone, whatever priority it carries.
     */
    private static final class ServerMessageHandlerPriority {
        private final ServerMessageHandler handler;
        private final int priority;
        
        //priority is intentionally not included as part of equality
        private ServerMessageHandlerPriority(ServerMessageHandler handler, int priority) {
            assert handler != null : "Null handler";
            this.handler = handler;
            this.priority = priority;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;

            ServerMessageHandlerPriority other = (ServerMessageHandlerPriority) obj;
            if (!handler.equals(other.handler)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return handler.hashCode();
        }
    }
    
    private final CopyOnWriteArrayList<ServerMessageHandlerPriority> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void addHandler(ServerMessageHandler handler, int priority) {
        assert handler != null : "Null handler";
        
        // Both bounds are inclusive: 0 and 100 are accepted and 101 throws.
        if (priority < ServerMessageHandler.MIN_PRIORITY || priority > ServerMessageHandler.MAX_PRIORITY) {
            throw new IllegalArgumentException("Priority out of allowed range");
        }
        
        // The lock makes the duplicate check and the position search one step against other
        // writers. A handler already present keeps its old priority even if this call passes a
        // different one.
        synchronized (handlers) {
            ServerMessageHandlerPriority wrapper = new ServerMessageHandlerPriority(handler, priority);
            if (handlers.contains(wrapper)) return;
            
            int position = 0;
            // Skips every entry with equal or higher priority, so a new handler lands after its
            // peers: adding 50 to [80, 50, 20] inserts at index 2, giving [80, 50, 50, 20].
            while (position < handlers.size() && handlers.get(position).priority >= priority) {
                position++;
            }
            handlers.add(position, wrapper);
        }
    }

    @Override
    public void removeHandler(ServerMessageHandler handler) {
        assert handler != null : "Null handler";
        
        synchronized (handlers) {
            // priority doesn't matter for equality on removal
            handlers.remove(new ServerMessageHandlerPriority(handler, ServerMessageHandler.MIN_PRIORITY));
        }
    }
    
    /**
     * Returns a snapshot array in dispatch order; later changes to the list do not affect it.
     */
    protected ServerMessageHandler[] getHandlers() {
        ServerMessageHandler[] wrappedHandlers;
        synchronized (handlers) {
            wrappedHandlers = new ServerMessageHandler[handlers.size()];
            for (int i = 0; i < handlers.size(); i++) {
                wrappedHandlers[i] = handlers.get(i).handler;
            }
        }
        
        return wrappedHandlers;
    }
    
    @Override
    public void dispatch(ServerMessage message) {
        // The iterator reads the array current at this moment. Handlers added or removed
        // meanwhile, including by a handler itself, take effect from the next message.
        Iterator<ServerMessageHandlerPriority> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            ServerMessageHandler handler = iterator.next().handler;
            
            boolean handled = handler.handle(message);
            if (handled) {
                log.trace("Handler [{}] handled message [{}]", handler, message);
                return;
            } else {
                log.trace("Handler [{}] refused to handle message [{}]", handler, message);
            }   
        }
        
        log.trace("All handlers refused to handle message [{}] - the message will be dropped", message);
    }
}
