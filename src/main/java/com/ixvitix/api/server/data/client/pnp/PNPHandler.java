/*
 * Contract for a named receiver of PNP messages that can also build headers and ids for the
 * messages it sends.
 */
package com.ixvitix.api.server.data.client.pnp;

import com.ixvitix.api.server.pnp.generated.PNPCore;

public interface PNPHandler {
    
    public void handle(PNPMessage message);
    public String getHandler();
    public PNPCore.PNPHeader.Builder newHeaderBuilder();
    public long getNextId();
}
