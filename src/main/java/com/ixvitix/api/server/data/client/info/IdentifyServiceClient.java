/*
 * Decodes a DataPacket's payload into an IdentifyMessage by reading a little-endian int and then a
 * zero-terminated UTF-16LE string. Payloads that are too short or can't be decoded are turned into
 * ServerServiceException.
 */
package com.ixvitix.api.server.data.client.info;

import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.util.StringEncodingUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;

public class IdentifyServiceClient {

	public IdentifyMessage handleMessagePacket(DataPacket packet) {
		ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
		// The version int needs this setting, since ByteBuffer defaults to big-endian, the order
		// ServerInfoServiceClient keeps.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		IdentifyMessage message = new IdentifyMessage();
		try {
			message.setServerDataProtocolVersion(buffer.getInt());
			message.setServerVersion(StringEncodingUtils.decodeZeroTerminatedUTF16LE(buffer).trim());
			return message;
		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException("Invalid packet contents, too short", ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
		}
	}

}
