/*
 * Receives incoming packets for a channel created with DataStream.createChannel.
 */
package com.ixvitix.api.server.data;

public interface DataChannelHandler {

    void handlePacket(DataPacket packet);
}
