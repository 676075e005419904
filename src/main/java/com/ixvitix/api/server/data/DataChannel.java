/*
 * Id-addressed channel of one service type that sends raw packet bytes.
 */
package com.ixvitix.api.server.data;

public interface DataChannel {

    long getChannelId();

    ServiceType getServiceType();

    void sendPacketNoWait(byte[] packetBytes);

    void delete();
}
