package com.ixvitix.api.server.file;

import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.file.FileMessageHeader;
import com.ixvitix.api.server.data.client.file.FileServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommandQueue;

/**
 * Command queue bound to the FILEMANAGER service of the data stream.
 */
public class FileCommandQueue extends AbstractDataCommandQueue<FileMessageHeader> {

    private final FileServiceClient client;

    public FileCommandQueue(String name, FileServiceClient client, DataStream stream,
        PartialConnectionDeathHandler deathHandler) {
        super(name, stream, ServiceType.FILEMANAGER, deathHandler);
        this.client = client;
    }

    @Override
    protected FileMessageHeader createCommonInfo(DataPacket packet) {
        // Each incoming packet is parsed into a header once, by the same client instance the
        // manager uses to build requests and read replies.
        return client.initHandleResponsePacket(packet.getData());
    }
}
