/*
 * Builds request packets for the encoding service and parses its replies. Each create method sizes
 * a byte array with DataPacketSizer, then writes the int message id and its fields in the same
 * order into a big-endian ByteBuffer. A reply goes first through initHandleResponsePacket, which
 * reads the type and, for job-specific types, the job id. The resulting header then goes to the
 * handler for that type, which reads the rest from the header's shared buffer. Short or
 * undecodable replies surface as ServerServiceException.
 */
package com.ixvitix.api.server.data.client.encoding;

import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.encoding.EncodingJob;
import com.ixvitix.api.server.encoding.EncodingJobData;
import com.ixvitix.api.util.StringEncodingUtils;
import com.ixvitix.api.video.CodecType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodingServiceClient {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final Logger log = LoggerFactory
			.getLogger(EncodingServiceClient.class);

	/**
	 * Layout: int ADD_WORK id; zero-terminated UTF-8 source path, target path and target
	 * extension; alpha flag; reserved byte; sequence flag; fps as a double; and for AWX codecs,
	 * two option bytes. For example, a source "a.mov" encodes to 5 bytes, so its entry takes 6.
	 */
	public byte[] createAddWorkRequestPacket(EncodingJob job) {
		EncodingJobData jobData = job.getTargetJob();

		ByteBuffer sourceStr = UTF8.encode(jobData.getSourceFile());
		ByteBuffer targetStr = UTF8.encode(jobData.getTargetFile());
		ByteBuffer extensionStr = UTF8
				.encode("." + jobData.getTargetCodecType().getExtension());

		// The sizer entries must match the writes below; if the total falls short, a put throws
		// BufferOverflowException, and if it is too large, the packet keeps trailing zero bytes.
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		// The extra byte in each string entry is for the zero terminator written after it.
		sizer.add(sourceStr.remaining() + 1);
		sizer.add(targetStr.remaining() + 1);
		sizer.add(extensionStr.remaining() + 1);
		sizer.addByte(); // alpha flag
		sizer.addByte(); // reserved
		sizer.addByte(); // sequence flag
		sizer.add(8); // fps
		// Only the four AWX codecs reserve room for the two option bytes written at the end.
		switch (jobData.getTargetCodecType()) {
		case AWX:
		case AWX_ALPHA:
		case AWX_HQ:
		case AWX_HQ_ALPHA:
			sizer.addByte(); // AWX option
			sizer.addByte(); // AWX option
			break;
		default:
		}

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.ADD_WORK.getId());

		buf.put(sourceStr);
		buf.put((byte) 0); // string terminator

		buf.put(targetStr);
		buf.put((byte) 0); // string terminator

		buf.put(extensionStr);
		buf.put((byte) 0); // string terminator

		// alpha flag
		if (jobData.getTargetCodecType() == CodecType.PRKL_ALPHA) {
			buf.put((byte) 1);
		} else {
			buf.put((byte) 0);
		}

		buf.put((byte) 0); // reserved

		if (jobData.isSequence()) {
			buf.put((byte) 1);
		} else {
			buf.put((byte) 0);
		}
		buf.putDouble(jobData.getFps());

		// AWX -specific options
		switch (jobData.getTargetCodecType()) {
		// The first byte is 1 to 4 depending on the AWX variant, and the second is 2 for every
		// variant; both must stay in step with the two addByte calls above.
		case AWX:
			buf.put((byte) 1);
			buf.put((byte) 2);
			break;
		case AWX_ALPHA:
			buf.put((byte) 2);
			buf.put((byte) 2);
			break;
		case AWX_HQ:
			buf.put((byte) 3);
			buf.put((byte) 2);
			break;
		case AWX_HQ_ALPHA:
			buf.put((byte) 4);
			buf.put((byte) 2);
			break;
		default:
		}

		return packet;
	}

	/**
	 * Listen, stop-listen and work-info requests share this layout: the int message id followed by
	 * the long job id.
	 */
	public byte[] createListenWorkRequestPacket(long jobId) {
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addLong(); // job ID

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.LISTEN_WORK.getId());
		buf.putLong(jobId);

		return packet;
	}

	public byte[] createStopListenWorkRequestPacket(long jobId) {
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addLong(); // job ID

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.STOP_LISTEN_WORK.getId());
		buf.putLong(jobId);

		return packet;
	}

	/**
	 * Requests without arguments consist of the int message id alone.
	 */
	public byte[] createListenWorkListRequestPacket() {
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.LISTEN_WORK_LIST.getId());

		return packet;
	}

	public byte[] createStopListenWorkListRequestPacket() {
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.STOP_LISTEN_WORK_LIST.getId());

		return packet;
	}

	public byte[] createListWorksRequestPacket() {
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.LIST_WORKS.getId());

		return packet;
	}

	public byte[] createWorkInfoRequestPacket(long jobId) {
		DataPacketSizer sizer = new DataPacketSizer();
		sizer.addInt(); // message type
		sizer.addLong(); // job ID

		byte[] packet = new byte[sizer.getSize()];
		ByteBuffer buf = ByteBuffer.wrap(packet);

		buf.putInt(EncodingMessageType.WORK_INFO.getId());
		buf.putLong(jobId);

		return packet;
	}

	/**
	 * The returned header keeps this same buffer, now positioned after the fields read here. For
	 * example, a reply starting with id 3 (WORK_INFO) has its next eight bytes taken as the job
	 * id, while id 2 (LIST_WORKS) leaves the body starting at offset 4.
	 */
	public EncodingMessageHeader initHandleResponsePacket(byte[] packet) {
		ByteBuffer buf = ByteBuffer.wrap(packet);
		try {
			int messageId = buf.getInt();
			EncodingMessageType type;
			try {
				type = EncodingMessageType.valueOf(messageId);
			} catch (IllegalArgumentException ex) {
				throw new ServerServiceException("Unsupported message "
						+ messageId, ex);
			}

			Long jobId = null;
			if (type.isJobSpecific())
				jobId = buf.getLong();

			EncodingMessageHeader message = new EncodingMessageHeader(type,
					jobId, buf);
			return message;

		} catch (BufferUnderflowException ex) {
			// Covers both a packet under four bytes and a job-specific one too short for its job
			// id.
			throw new ServerServiceException(
					"Invalid packet contents, too short", ex);
		}
	}

	/**
	 * The body is the long id that the service assigned to the new job. Reading advances the
	 * header's shared buffer, so a header can be handled only once.
	 */
	public Long handleAddWorkResponsePacket(EncodingMessageHeader header) {
		if (header.getType() != EncodingMessageType.ADD_WORK)
			throw new IllegalArgumentException("Wrong message type");

		ByteBuffer buf = header.getRemainder();
		try {
			long jobId = buf.getLong();
			return jobId;
		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(
					"Invalid packet contents, too short", ex);
		}
	}

	/**
	 * Body: progress byte, ready byte, failed byte, then source and target as zero-terminated
	 * UTF-8 strings, each trimmed. The job id comes from the header, which both accepted types
	 * fill.
	 */
	public EncodingJobInfo handleWorkInfoResponseOrNotificationPacket(
			EncodingMessageHeader header) {
		if (header.getType() != EncodingMessageType.WORK_INFO
				&& header.getType() != EncodingMessageType.WORK_INFO_CHANGED) {
			throw new IllegalArgumentException("Wrong message type");
		}

		EncodingJobInfo info = new EncodingJobInfo(header.getJobId());

		ByteBuffer buf = header.getRemainder();
		try {
			info.setProgress(buf.get());

			// Any nonzero byte counts as true, for both flags.
			boolean ready = buf.get() != 0;
			info.setReady(ready);

			boolean failed = buf.get() != 0;
			info.setFailed(failed);

			info.setSource(StringEncodingUtils.decodeZeroTerminatedUTF8(buf)
					.trim());
			info.setTarget(StringEncodingUtils.decodeZeroTerminatedUTF8(buf)
					.trim());
			return info;

		} catch (BufferUnderflowException ex) {
			throw new ServerServiceException(
					"Invalid packet contents, too short", ex);
		} catch (CharacterCodingException ex) {
			throw new ServerServiceException(
					"Invalid packet contents, can't decode string", ex);
		}
	}

	/**
	 * Body: an int count followed by that many long job ids; a count of 0 gives an empty array.
	 */
	public long[] handleListWorksResponsePacket(EncodingMessageHeader header) {
		if (header.getType() != EncodingMessageType.LIST_WORKS)
			throw new IllegalArgumentException("Wrong message type");

		ByteBuffer buf = header.getRemainder();
		try {
			int count = buf.getInt();
			long[] jobIds = new long[count];
			for (int i = 0; i < count; ++i) {
				jobIds[i] = buf.getLong();
			}
			return jobIds;

		} catch (BufferUnderflowException ex) {
			// Reached when the count promises more ids than the packet holds.
			throw new ServerServiceException(
					"Invalid packet contents, too short", ex);
		}

	}

}
