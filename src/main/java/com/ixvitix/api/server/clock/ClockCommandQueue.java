/*
 * Command queue for the CLOCKSYNC service type. It binds the generic data command queue to that
 * service and turns each packet's raw bytes into a clock message header, using the service client
 * it was given.
 */
package com.ixvitix.api.server.clock;

import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.clock.ClockMessageHeader;
import com.ixvitix.api.server.data.client.clock.ClockServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommandQueue;

public class ClockCommandQueue extends AbstractDataCommandQueue<ClockMessageHeader> {

    private final ClockServiceClient client;
    
    public ClockCommandQueue(String name,
                             ClockServiceClient client,
                             DataStream stream,
                             PartialConnectionDeathHandler connectionDeathHandler) {
        super(name, stream, ServiceType.CLOCKSYNC, connectionDeathHandler);
        this.client = client;
    }

    @Override
    protected ClockMessageHeader createCommonInfo(DataPacket packet) {
        // The header built here is the ClockMessageHeader type that the queue's traps, such as
        // TimeResponseTrap, receive together with the packet.
        return client.initHandleResponsePacket(packet.getData());
    }
    
}
