/*
 * Builds request packets for the file service and parses its replies; every string on the wire is
 * UTF-16LE closed by two zero bytes. Each create method sizes the array with DataPacketSizer, then
 * writes the int message id and its arguments in the same order into a big-endian ByteBuffer.
 * initHandleResponsePacket reads the reply type and keeps the rest of the buffer in a
 * FileMessageHeader, which then goes to the handler for that type. Too-short packets and
 * undecodable strings become ServerServiceException, while a header of the wrong type raises
 * IllegalArgumentException.
 */
package com.ixvitix.api.server.data.client.file;

import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.util.StringEncodingUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class FileServiceClient {

	/**
	 * With a fixed little-endian charset, the encoder writes no byte-order mark ahead of the text.
	 */
	private static final Charset UTF16 = Charset.forName("UTF-16LE");
	/**
	 * A UTF-16 terminator is a whole zero code unit, so it takes two bytes rather than one.
	 */
	private static final byte[] UTF16_TERM = { 0, 0 };

	private static final String INVALID_TOO_SHORT_MSG = "Invalid packet contents, too short";
	private static final String WRONG_TYPE_MSG = "Wrong message type";
	private static final String INVALID_STRING_MSG = "Invalid packet contents, can't decode string";

	/**
	 * Layout: int LIST_RQ id, int recursion level, then the path and its terminator. For example,
	 * the path "ab" encodes to 4 bytes, so its entry takes 6.
	 */
	public byte[] createListRequestPacket(String path, int recursionLevel) {
		ByteBuffer pathStr = UTF16.encode(path);

		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addInt(); // recursion
		// remaining() is the encoded byte count, which for UTF-16LE is twice the number of UTF-16
		// code units.
		sizer.addBytes(pathStr.remaining() + UTF16_TERM.length);

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(FileMessageType.LIST_RQ.getId());
		buf.putInt(recursionLevel);
		buf.put(pathStr);
		buf.put(UTF16_TERM);

		return packet;
	}

	/**
	 * Source then target, each terminated; the move request below uses the identical layout with
	 * the MOVE_RQ id.
	 */
	public byte[] createCopyRequestPacket(String source, String target) {
		ByteBuffer sourceStr = UTF16.encode(source);
		ByteBuffer targetStr = UTF16.encode(target);

		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addBytes(sourceStr.remaining() + UTF16_TERM.length);
		sizer.addBytes(targetStr.remaining() + UTF16_TERM.length);

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(FileMessageType.COPY_RQ.getId());
		buf.put(sourceStr);
		buf.put(UTF16_TERM);
		buf.put(targetStr);
		buf.put(UTF16_TERM);

		return packet;
	}

	public byte[] createMoveRequestPacket(String source, String target) {
		ByteBuffer sourceStr = UTF16.encode(source);
		ByteBuffer targetStr = UTF16.encode(target);

		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addBytes(sourceStr.remaining() + UTF16_TERM.length);
		sizer.addBytes(targetStr.remaining() + UTF16_TERM.length);

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(FileMessageType.MOVE_RQ.getId());
		buf.put(sourceStr);
		buf.put(UTF16_TERM);
		buf.put(targetStr);
		buf.put(UTF16_TERM);

		return packet;
	}

	/**
	 * Delete and mkdir requests share one layout: the message id and a single terminated path.
	 */
	public byte[] createDeleteRequestPacket(String path) {
		ByteBuffer pathStr = UTF16.encode(path);

		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addBytes(pathStr.remaining() + UTF16_TERM.length);

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(FileMessageType.DELETE_RQ.getId());
		buf.put(pathStr);
		buf.put(UTF16_TERM);

		return packet;
	}

	public byte[] createMkdirRequestPacket(String path) {
		ByteBuffer pathStr = UTF16.encode(path);

		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addBytes(pathStr.remaining() + UTF16_TERM.length);

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(FileMessageType.MKDIR_RQ.getId());
		buf.put(pathStr);
		buf.put(UTF16_TERM);

		return packet;
	}

	/**
	 * Reads only the int type id. Every reply body, including that of ERROR, which handleError
	 * reads, stays in the header's remainder; each other handler throws IllegalArgumentException
	 * for any type but its own.
	 */
	public FileMessageHeader initHandleResponsePacket(byte[] packet) {
		ByteBuffer buf = ByteBuffer.wrap(packet);
		try {
			int messageId = buf.getInt();
			FileMessageType type;
			try {
				type = FileMessageType.valueOf(messageId);
			} catch (IllegalArgumentException ex) {
				// An id with no FileMessageType is reported as an unsupported message rather than
				// an IllegalArgumentException.
				throw new ServerServiceException("Unsupported message "
						+ messageId, ex);
			}

			FileMessageHeader message = new FileMessageHeader(type, buf);
			return message;

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		}
	}

	/**
	 * Body: the listed path, then the XML listing, both terminated UTF-16LE. The path uses the
	 * decoder whose CharacterCodingException is mapped below; the XML uses the Quiet variant, and
	 * FileListInfo treats a null or empty result as an error.
	 */
	public FileListInfo handleListResponsePacket(FileMessageHeader header) {
		if (header.getType() != FileMessageType.LIST)
			throw new IllegalArgumentException(WRONG_TYPE_MSG);

		ByteBuffer buf = header.getRemainder();
		try {
			String path = StringEncodingUtils.decodeZeroTerminatedUTF16LE(buf);
			String xml = StringEncodingUtils
					.decodeZeroTerminatedUTF16LEQuiet(buf);

			return new FileListInfo(path, xml);

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(INVALID_STRING_MSG, ex);
		}
	}

	/**
	 * Body: one status byte, where any nonzero value means OK; on 0, a terminated UTF-16LE error
	 * message follows. Move and mkdir replies are read the same way.
	 */
	public FileOpResult handleCopyResponsePacket(FileMessageHeader header) {
		if (header.getType() != FileMessageType.COPY)
			throw new IllegalArgumentException(WRONG_TYPE_MSG);

		ByteBuffer buf = header.getRemainder();
		try {
			boolean success = buf.get() != 0;
			if (!success) {
				String message = StringEncodingUtils
						.decodeZeroTerminatedUTF16LE(buf);
				return new FileOpResult(FileOpStatus.FAILED, message);
			} else {
				return new FileOpResult(FileOpStatus.OK, null);
			}

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(INVALID_STRING_MSG, ex);
		}

	}

	public FileOpResult handleMoveResponsePacket(FileMessageHeader header) {
		if (header.getType() != FileMessageType.MOVE)
			throw new IllegalArgumentException(WRONG_TYPE_MSG);

		ByteBuffer buf = header.getRemainder();
		try {
			boolean success = buf.get() != 0;
			if (!success) {
				String message = StringEncodingUtils
						.decodeZeroTerminatedUTF16LE(buf);
				return new FileOpResult(FileOpStatus.FAILED, message);
			} else {
				return new FileOpResult(FileOpStatus.OK, null);
			}

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(INVALID_STRING_MSG, ex);
		}

	}

	/**
	 * Unlike the copy, move and mkdir replies, this status byte has three values, matching the
	 * FileOpStatus ids: 0 FAILED with a message following, 1 OK, and 2 UNNECESSARY.
	 */
	public FileOpResult handleDeleteResponsePacket(FileMessageHeader header) {
		if (header.getType() != FileMessageType.DELETE)
			throw new IllegalArgumentException(WRONG_TYPE_MSG);

		ByteBuffer buf = header.getRemainder();
		try {
			// The byte is sign-extended, so a raw 0xFF reads as -1 and, like any other unlisted
			// value, ends at the invalid-status error.
			int status = (int) buf.get();
			switch (status) {
			case 0:
				String message = StringEncodingUtils
						.decodeZeroTerminatedUTF16LE(buf);
				return new FileOpResult(FileOpStatus.FAILED, message);
			case 1:
				return new FileOpResult(FileOpStatus.OK, null);
			case 2:
				return new FileOpResult(FileOpStatus.UNNECESSARY, null);
			}

			// Reached only for a status other than 0, 1 or 2.
			throw new ServerServiceException("Invalid return status " + status);

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(INVALID_STRING_MSG, ex);
		}

	}

	public FileOpResult handleMkdirResponsePacket(FileMessageHeader header) {
		if (header.getType() != FileMessageType.MKDIR)
			throw new IllegalArgumentException(WRONG_TYPE_MSG);

		ByteBuffer buf = header.getRemainder();
		try {
			boolean success = buf.get() != 0;
			if (!success) {
				String message = StringEncodingUtils
						.decodeZeroTerminatedUTF16LE(buf);
				return new FileOpResult(FileOpStatus.FAILED, message);
			} else {
				return new FileOpResult(FileOpStatus.OK, null);
			}

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(INVALID_STRING_MSG, ex);
		}

	}

	/**
	 * An ERROR reply's body is a single terminated UTF-16LE message, which is returned as decoded.
	 */
	public String handleError(FileMessageHeader header) {
		if (header.getType() != FileMessageType.ERROR)
			throw new IllegalArgumentException(WRONG_TYPE_MSG);

		ByteBuffer buf = header.getRemainder();
		try {
			return StringEncodingUtils.decodeZeroTerminatedUTF16LE(buf);

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(INVALID_TOO_SHORT_MSG, ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(INVALID_STRING_MSG, ex);
		}

	}

}
