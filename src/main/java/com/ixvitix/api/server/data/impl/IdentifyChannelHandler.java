/*
 * Handles packets on the identify channel. Each packet is parsed by a shared
 * IdentifyServiceClient, and the server's protocol and version are logged at debug level. No
 * compatibility check is made here.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.server.data.DataChannelHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.client.info.IdentifyMessage;
import com.ixvitix.api.server.data.client.info.IdentifyServiceClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentifyChannelHandler implements DataChannelHandler {

    private static final Logger log = LoggerFactory.getLogger(IdentifyChannelHandler.class);

    /**
     * Static, so every handler instance parses through the same client.
     */
    private static final IdentifyServiceClient client = new IdentifyServiceClient();

    @Override
    public void handlePacket(DataPacket packet) {

        final IdentifyMessage identifyMessage = client.handleMessagePacket(packet);

        log.debug("Got ID Packet where protocol is {} and server version [{}]",
                identifyMessage.getServerDataProtocolVersion(), identifyMessage.getServerVersion());

    }

}
