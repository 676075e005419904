/*
 * A command queue bound to the MEDIALIBMANAGER service of a data stream; it decodes each incoming
 * packet's data into a MediaMessageHeader through a MediaServiceClient so traps can switch on the
 * header type.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.media.MediaMessageHeader;
import com.ixvitix.api.server.data.client.media.MediaServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommandQueue;

public class MediaCommandQueue extends AbstractDataCommandQueue<MediaMessageHeader> {

    private final MediaServiceClient client;

    public MediaCommandQueue(String name, MediaServiceClient client, DataStream stream,
        PartialConnectionDeathHandler deathHandler) {
        super(name, stream, ServiceType.MEDIALIBMANAGER, deathHandler);
        this.client = client;
    }

    @Override
    protected MediaMessageHeader createCommonInfo(DataPacket packet) {
        // Uses the client given at construction, which DefaultMediaManager also uses to build
        // requests.
        return client.initHandleResponsePacket(packet.getData());
    }
}
