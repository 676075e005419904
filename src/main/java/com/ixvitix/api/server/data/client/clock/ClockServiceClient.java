/*
 * Encodes clock time requests and decodes responses in big-endian order, ByteBuffer's default.
 * Decoding takes two steps: initHandleResponsePacket reads the type id and returns a header
 * holding the rest of the buffer. handleClockTimeResponsePacket then reads the two timestamps from
 * that header. Short or unknown input surfaces as ServerServiceException.
 */
package com.ixvitix.api.server.data.client.clock;

import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * The only reason this class is threadsafe is because it has no state.
 * It is just a helper class for reading and writing data packets.
 */
public class ClockServiceClient {

    public byte[] createClockTimeRequestPacket(ClockTimeRequest request) {
        // The request payload is 12 bytes: a 4-byte type id followed by the 8-byte client
        // timestamp.
        final DataPacketSizer sizer = new DataPacketSizer();
        sizer.addInt(); // type
        sizer.addLong(); // clientTimestampNs
        final byte[] data = new byte[sizer.getSize()];
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.putInt(ClockMessageType.CLOCK_TIME_RQ.getId());
        buffer.putLong(request.getClientTimestampNs());
        return data;
    }

    public ClockMessageHeader initHandleResponsePacket(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        try {
            int messageId = buffer.getInt();
            final ClockMessageType type;
            // An unknown id is rewrapped so that callers see one exception type for bad packets.
            try {
                type = ClockMessageType.valueOf(messageId);
            } catch (IllegalArgumentException ex) {
                throw new ServerServiceException("Unsupported message "+messageId, ex);
            }
            return new ClockMessageHeader(type, buffer);
        } catch (BufferUnderflowException ex) {
            // Fewer than 4 bytes cannot hold the type id.
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        }
    }

    public ClockTimeResponse handleClockTimeResponsePacket(ClockMessageHeader header) {
        // A wrong type is a caller error here, hence IllegalArgumentException rather than
        // ServerServiceException.
        if (header.getType() != ClockMessageType.CLOCK_TIME_RESP) {
            throw new IllegalArgumentException("Wrong message type");
        }
        ByteBuffer buffer = header.getRemainder();
        try {
            // Reads 16 bytes after the type, client timestamp first and server timestamp second;
            // any trailing bytes are ignored.
            long clientTimestampNs = buffer.getLong();
            long serverTimestampNs = buffer.getLong();
            return new ClockTimeResponse(clientTimestampNs, serverTimestampNs);
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        }
    }
}
