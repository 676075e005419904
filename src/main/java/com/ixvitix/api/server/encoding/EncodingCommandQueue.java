/*
 * Sets up the command queue for the encoder server service: it passes its name, data stream and
 * partial-connection death handler to the base queue, and uses the encoding client to turn each
 * incoming packet into a message header.
 */
package com.ixvitix.api.server.encoding;

import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.encoding.EncodingMessageHeader;
import com.ixvitix.api.server.data.client.encoding.EncodingServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommandQueue;

public class EncodingCommandQueue extends AbstractDataCommandQueue<EncodingMessageHeader> {
    private final EncodingServiceClient client;

    public EncodingCommandQueue(String name, EncodingServiceClient client,
            DataStream dataStream, PartialConnectionDeathHandler deathHandler) {
        super(name, dataStream, ServiceType.ENCODERSERVER, deathHandler);
        this.client = client;
    }

    /**
     * Only the packet's raw data goes to the client. The header it returns from
     * initHandleResponsePacket becomes the common info the base queue attaches to that packet.
     */
    @Override
    protected EncodingMessageHeader createCommonInfo(DataPacket packet) {
        return client.initHandleResponsePacket(packet.getData());
    }
}
