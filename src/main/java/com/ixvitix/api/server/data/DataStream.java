/*
 * Connection to a client over which channels are created and deleted by id. Each channel is bound
 * to a service type and a packet handler. Packets are sent with a time limit, a
 * reconnect-on-timeout flag and failure callbacks, and sending can be interrupted.
 */
package com.ixvitix.api.server.data;

import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;

import java.net.InetSocketAddress;

public interface DataStream {

    InetSocketAddress getClientSocketAddress();

    String getClientId();

    void expectErrors();

    void destroy(boolean expectQuick);

    boolean sendPacket(DataPacket packet, long millis, boolean triggerReconnectOnTimeout,
                       OnFailureResponse onFailureResponse, OnFailureAction onFailure) throws InterruptedException;

    DataChannel createChannel(ServiceType serviceType, DataChannelHandler handler);

    void deleteChannel(long channelId);
}
