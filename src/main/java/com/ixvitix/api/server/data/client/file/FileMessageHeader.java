/*
 * Holds a parsed file-service reply: its message type and the buffer positioned just after the
 * type id. The FileServiceClient handler for that type reads the body from it; there is no job id
 * here.
 */
package com.ixvitix.api.server.data.client.file;

import java.nio.ByteBuffer;

public class FileMessageHeader {

	private final FileMessageType type;
	private final ByteBuffer remainder;

	public FileMessageHeader(FileMessageType type, ByteBuffer remainder) {
		if (type == null)
			throw new IllegalArgumentException("Null type");
		if (remainder == null)
			throw new IllegalArgumentException("Null remainder");

		this.type = type;
		this.remainder = remainder;
	}

	public FileMessageType getType() {
		return type;
	}

	public ByteBuffer getRemainder() {
		return remainder;
	}

	@Override
	public String toString() {
		return "FileMessageHeader{" + "type=" + type + '}';
	}

}
