/*
 * Holds a parsed encoding-service reply: its message type, the job id read only for job-specific
 * types, and the buffer positioned just past those fields, from which the matching
 * EncodingServiceClient handler reads the body.
 */
package com.ixvitix.api.server.data.client.encoding;

import java.nio.ByteBuffer;

public class EncodingMessageHeader {

	private final EncodingMessageType type;
	private final Long jobId;
	private final ByteBuffer remainder;

	public EncodingMessageHeader(EncodingMessageType type, Long jobId,
			ByteBuffer remainder) {
		if (type == null)
			throw new IllegalArgumentException("Null type");
		if (remainder == null)
			throw new IllegalArgumentException("Null remainder");

		this.type = type;
		// May be null, since initHandleResponsePacket passes null for types that are not
		// job-specific.
		this.jobId = jobId;
		this.remainder = remainder;
	}

	public EncodingMessageType getType() {
		return type;
	}

	public Long getJobId() {
		return jobId;
	}

	public ByteBuffer getRemainder() {
		return remainder;
	}

	@Override
	public String toString() {
		return "EncodingMessageHeader{" + "type=" + type + ", jobId=" + jobId
				+ '}';
	}

}
