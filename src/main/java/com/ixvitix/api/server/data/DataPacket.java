/*
 * Framed packet with channel, service type, header version and payload, writable into a ByteBuffer
 * as header only or whole.
 */
package com.ixvitix.api.server.data;

import java.nio.ByteBuffer;

public interface DataPacket {

    long getChannelId();

    ServiceType getServiceType();

    int getHeaderVersion();

    int getSize();

    int getDataSize();

    byte[] getData();

    void writeHeader(ByteBuffer buffer);

    void write(ByteBuffer buffer);
}
