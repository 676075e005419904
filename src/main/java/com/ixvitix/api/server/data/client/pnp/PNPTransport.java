/*
 * Lifecycle-managed transport for PNP messages. Handlers registered by name receive incoming
 * messages, and senders can either send without waiting or block for the reply with a timeout.
 */
package com.ixvitix.api.server.data.client.pnp;

import com.ixvitix.api.util.ManagerLifecycle;

public interface PNPTransport extends ManagerLifecycle
{
    public void registerHandler(PNPHandler handler);
    public void unregisterHandler(PNPHandler handler);
    public void sendMessage(PNPMessage message);
    public PNPMessage sendMessageAndWait(PNPMessage message, int timeout) throws PNPException, InterruptedException;
}
