/*
 * Writes a packet into a buffer sized by getSize and reads it back. It then corrupts a written
 * header one field at a time to trigger each kind of rejection.
 */
package com.ixvitix.api.server.data.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.data.ServiceType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Data stream packets: the 30-byte header and payload written and read back, and malformed headers. */
class DataPacketImplTest {

    @Test
    void roundTrip() {
        byte[] payload = {0, 0, 0, 1, 0, 0, 0, 11};
        DataPacketImpl packet = new DataPacketImpl(3, ServiceType.SERVERINFO, payload);
        // getSize covers both header and payload, so the buffer fits the packet exactly.
        ByteBuffer buffer = ByteBuffer.allocate(packet.getSize());
        packet.write(buffer);
        assertEquals(DataPacketImpl.HEADER_SIZE + payload.length, buffer.position());
        assertEquals("PICAPKT\0", new String(buffer.array(), 0, 8, StandardCharsets.US_ASCII));

        // flip limits the buffer to what was written and moves back to the start for reading.
        buffer.flip();
        DataPacketImpl read = DataPacketImpl.read(buffer);
        assertEquals(3, read.getChannelId());
        assertEquals(ServiceType.SERVERINFO, read.getServiceType());
        assertEquals(0, read.getHeaderVersion());
        assertArrayEquals(payload, read.getData());
    }

    @Test
    void malformedHeaders() {
        ByteBuffer header = ByteBuffer.allocate(DataPacketImpl.HEADER_SIZE);
        new DataPacketImpl(1, ServiceType.PNP, 0).writeHeader(header);
        // Breaking the first magic byte gives InvalidMagicDataPacketException.
        header.put(0, (byte) 'X');
        assertThrows(InvalidMagicDataPacketException.class, () -> DataPacketImpl.readHeader(header.flip()));

        // Restores the magic, then writes 7 into the int at offset 10, the field that the next
        // step refills with the PNP service type id; readHeader rejects it as malformed.
        header.put(0, (byte) 'P').putInt(10, 7);
        // rewind rereads from the start and keeps the limit that flip set.
        assertThrows(MalformedDataPacketException.class, () -> DataPacketImpl.readHeader(header.rewind()));

        // With the service type valid again, a long of -1 at offset 22 alone makes the header
        // malformed.
        header.putInt(10, ServiceType.PNP.getId()).putLong(22, -1);
        assertThrows(MalformedDataPacketException.class, () -> DataPacketImpl.readHeader(header.rewind()));
    }
}
