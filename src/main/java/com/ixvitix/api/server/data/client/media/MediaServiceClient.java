package com.ixvitix.api.server.data.client.media;

import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.util.StringEncodingUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;

public class MediaServiceClient {

    /**
     * The request is only the GET_ALL_LIBS id. The server answers with SEND_ALL_LIBS.
     */
    public byte[] createGetAllLibsRequestPacket() {
        DataPacketSizer sizer = new DataPacketSizer();
        sizer.addInt();
        byte[] data = new byte[sizer.getSize()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.putInt(MediaMessageType.GET_ALL_LIBS.getId());
        return data;
    }

    /**
     * Partially deserializes a media message packet.
     * @param data Packet contents.
     * @return Media message header containing the message type and the rest of
     * the packet contents.
     */
    public MediaMessageHeader initHandleResponsePacket(byte[] data) {
        // Big-endian by default, matching the id written by the request builders.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        try {
            // Get message type.
            int messageId = buffer.getInt();
            MediaMessageType type;
            try {
                // Unknown ids become ServerServiceException, so callers see one exception type for
                // bad packets.
                type = MediaMessageType.valueOf(messageId);
            } catch (IllegalArgumentException ex) {
                throw new ServerServiceException("Unsupported message " + messageId, ex);
            }
            // Initialize header.
            MediaMessageHeader header = new MediaMessageHeader(type, buffer);
            // The header keeps this buffer, now positioned after the id, for the type-specific
            // handler.
            return header;
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        }
    }

    /**
     * Partially deserializes a SEND_ALL_LIBS message.
     * @param header Header already deserialized from the same packet.
     * @return String contents of the message.
     */
    public String handleSendAllLibsResponsePacket(MediaMessageHeader header) {
        // Sanity check.
        if (header.getType() != MediaMessageType.SEND_ALL_LIBS) throw new IllegalArgumentException("Wrong message type");
        // Passing the wrong header type is a caller error, reported as IllegalArgumentException.
        // Only a malformed body becomes ServerServiceException.
        ByteBuffer buffer = header.getRemainder();
        try {
            // Get contents.
            return StringEncodingUtils.decodeZeroTerminatedUTF16LE(buffer);
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        } catch (CharacterCodingException ex) {
            throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
        }
    }

    /**
     * Partially deserializes an ERROR message.
     * @param header Header already deserialized from the same packet.
     * @return Error message.
     */
    public String handleError(MediaMessageHeader header) {
        // Sanity check.
        if (header.getType() != MediaMessageType.ERROR) throw new IllegalArgumentException("Wrong message type");
        // The error text starts right after the type id. The string is returned untrimmed, as in
        // the SEND_ALL_LIBS handler.
        ByteBuffer buffer = header.getRemainder();
        try {
            // Get error message.
            return StringEncodingUtils.decodeZeroTerminatedUTF16LE(buffer);
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        } catch (CharacterCodingException ex) {
            throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
        }
    }
}
