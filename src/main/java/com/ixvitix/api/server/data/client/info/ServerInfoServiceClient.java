/*
 * Builds request packets and parses the matching replies for a server information service, pairing
 * each create method with a handle method through the message id in the first int. Requests and
 * replies use ByteBuffer's default big-endian order. Each handler rejects a reply whose id differs
 * from its request's, and reports truncated or undecodable payloads as ServerServiceException. MAC
 * addresses are read as raw 6-byte groups and formatted by WakeOnLanUtils. Apart from constants
 * and a logger the class keeps no fields, so calls share no state.
 */
package com.ixvitix.api.server.data.client.info;

import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.util.StringEncodingUtils;
import com.ixvitix.api.util.WakeOnLanUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfoServiceClient {

	/**
	 * Each request writes its id as the first int, and each reply must carry the same id there; id
	 * 0 belongs to the deprecated version exchange.
	 */
	private static final int SERVER_VERSION_MSG = 0;
	private static final int SERVER_INFO_MSG = 1;
	private static final int SERVER_NETWORK_INFO_MSG = 2;
	private static final int SERVER_NETWORK_INFO_2_MSG = 3;

	private static final Logger log = LoggerFactory.getLogger(ServerInfoServiceClient.class);

	@Deprecated
	public byte[] createServerVersionRequestPacket(ServerVersionRequest request) {
		// Initialize packet.
		DataPacketSizer sizer = new DataPacketSizer();
		// Room for the message id and the client protocol version.
		sizer.addInts(2);
		byte[] data = new byte[sizer.getSize()];
		// Create packet.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.putInt(SERVER_VERSION_MSG);
		buffer.putInt(request.getClientDataProtocolVersion());
		// Done.
		return data;
	}

	/**
	 * After the id, reads two ints, a flag byte and two zero-terminated UTF-8 strings, each
	 * trimmed; each read starts where the previous field ended.
	 */
	@Deprecated
	public ServerVersionResponse handleServerVersionResponsePacket(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		try {
			// Get message.
			int messageId = buffer.getInt();
			if (messageId != SERVER_VERSION_MSG) {
				throw new ServerServiceException("Unsupported message " + messageId);
			}
			// Initialize message.
			ServerVersionResponse response = new ServerVersionResponse();
			response.setServerDataProtocolVersion(buffer.getInt());
			response.setRequiredDataProtocolVersion(buffer.getInt());
			response.setDataProtocolClientAccepted(buffer.get() == 1);
			response.setServerVersion(StringEncodingUtils.decodeZeroTerminatedUTF8(buffer).trim());
			response.setServerBuild(StringEncodingUtils.decodeZeroTerminatedUTF8(buffer).trim());
			// Done.
			return response;
		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException("Invalid packet contents, too short", ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
		}
	}

	/**
	 * Has the same two-int layout as the deprecated version request, so the server can tell the
	 * two apart only by the first int.
	 */
	public byte[] createServerInfoRequestPacket(ServerInfoDataRequest request) {
		// Initialize packet.
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInts(2);
		byte[] data = new byte[sizer.getSize()];
		// Create packet.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.putInt(SERVER_INFO_MSG);
		buffer.putInt(request.getClientDataProtocolVersion());
		// Done.
		return data;
	}

	/**
	 * Same layout as the version reply, but with a single trailing UTF-8 string holding XML; any
	 * bytes after that string are not read.
	 */
	public ServerInfoDataResponse handleServerInfoResponsePacket(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		try {
			// Get message.
			int messageId = buffer.getInt();
			if (messageId != SERVER_INFO_MSG) {
				throw new ServerServiceException("Unsupported message " + messageId);
			}
			// Initialize message.
			ServerInfoDataResponse response = new ServerInfoDataResponse();
			response.setServerDataProtocolVersion(buffer.getInt());
			response.setRequiredDataProtocolVersion(buffer.getInt());
			response.setDataProtocolClientAccepted(buffer.get() == 1);
			response.setServerInfoXml(StringEncodingUtils.decodeZeroTerminatedUTF8(buffer).trim());
			// Done.
			return response;
		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException("Invalid packet contents, too short", ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
		}
	}

	/**
	 * The request carries only the message id, with no body.
	 */
	public byte[] createServerNetworkInfoRequestPacket() {
		// Initialize packet.
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt();
		byte[] data = new byte[sizer.getSize()];
		// Create packet.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.putInt(SERVER_NETWORK_INFO_MSG);
		// Done.
		return data;
	}

	/**
	 * Expects the id followed by one 6-byte MAC. A shorter body makes the bulk get throw, which
	 * becomes ServerServiceException, and any extra bytes are left unread.
	 */
	public ServerNetworkInfoDataResponse handleServerNetworkInfoResponsePacket(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		final int MAC_LENGHT = 6;
		try {
			// Get message.
			int messageId = buffer.getInt();
			if (messageId != SERVER_NETWORK_INFO_MSG) {
				throw new ServerServiceException("Unsupported message " + messageId);
			}
			// Initialize message.
			ServerNetworkInfoDataResponse response = new ServerNetworkInfoDataResponse();
			byte[] macBytes = new byte[MAC_LENGHT];
			buffer.get(macBytes, 0, MAC_LENGHT);
			// WakeOnLanUtils turns the six raw bytes into the string form stored on the response.
			String macAddress = WakeOnLanUtils.macBytesToString(macBytes);
			response.setServerMacAddress(macAddress);
			// Done.
			return response;
		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException("Invalid packet contents, too short", ex);
		}
	}

	public byte[] createServerNetworkInfo2RequestPacket() {
		// Initialize packet.
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt();
		byte[] data = new byte[sizer.getSize()];
		// Create packet.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.putInt(SERVER_NETWORK_INFO_2_MSG);
		// Done.
		return data;
	}

	public List<String> handleServerNetworkInfo2ResponsePacket(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		final int MAC_LENGTH = 6;
		// Get message.
		int messageId = buffer.getInt();
		if (messageId != SERVER_NETWORK_INFO_2_MSG) {
			throw new ServerServiceException("Unsupported message " + messageId);
		}
		try {
			// Initialize message.
			int quotient = buffer.remaining() / MAC_LENGTH;
			int remainder = buffer.remaining() % MAC_LENGTH;
			if (remainder != 0) {
				log.warn("Suspicious SERVER_NETWORK_INFO_2_MSG, data length is not divisible by expected length 6");
			}
			// Sized for the number of whole MACs; an empty body yields an empty list.
			List<String> macs = new ArrayList<>(quotient);
			for (int i = 0; i < quotient; ++i) {
				byte[] macBytes = new byte[MAC_LENGTH];
				buffer.get(macBytes, 0, MAC_LENGTH);
				String macAddress = WakeOnLanUtils.macBytesToString(macBytes);
				macs.add(macAddress);
			}
			// Done.
			return macs;
		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException("Invalid packet contents, too short", ex);
		} catch (IndexOutOfBoundsException ex) {
			throw new ServerServiceException("Invalid packet contents, index out of bounds", ex);
		}
	}
}
