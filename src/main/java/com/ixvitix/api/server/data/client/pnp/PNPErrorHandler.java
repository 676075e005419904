/*
 * Built-in handler for the "error" name: it logs the header message of each message it gets at
 * error level and does nothing else. The headers it builds carry that name, and its ids come from
 * the process-wide PNPIDGenerator.
 */
package com.ixvitix.api.server.data.client.pnp;

import com.ixvitix.api.server.pnp.generated.PNPCore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PNPErrorHandler implements PNPHandler {
    
    private static final Logger log = LoggerFactory.getLogger(PNPErrorHandler.class);
    
    private static final String ERROR_HANDLER = "error";
    
    public PNPErrorHandler() {
    }

    @Override
    public String getHandler() {
        return ERROR_HANDLER;
    }
    
    @Override
    public void handle(PNPMessage message) {
        
        // Guards against being called with a message that was routed under another name.
        if (!getHandler().equals(message.getHeader().getHandler())) {
            throw new IllegalArgumentException("Mismatching handler");
        }
        
        log.error("PNPError: " + message.getHeader().getMessage());
    }

    @Override
    public PNPCore.PNPHeader.Builder newHeaderBuilder() {
        return PNPCore.PNPHeader.newBuilder().setHandler(getHandler());
    }

    @Override
    public long getNextId() {
        return PNPIDGenerator.getInstance().getNextId();
    }
}
