/*
 * Pairs a decoded media message type with the buffer positioned just after its id, so a
 * type-specific handler can read the body from there; the constructor rejects null for either
 * argument.
 */
package com.ixvitix.api.server.data.client.media;

import java.nio.ByteBuffer;

public class MediaMessageHeader {
	private final MediaMessageType type;
	/**
	 * Stored as passed in, so each read through getRemainder moves this buffer's position for
	 * later readers.
	 */
	private final ByteBuffer remainder;
	public MediaMessageHeader(MediaMessageType type, ByteBuffer remainder) {
		if (type == null) throw new IllegalArgumentException("Null type");
		if (remainder == null) throw new IllegalArgumentException("Null remainder");
		this.type = type;
		this.remainder = remainder;
	}
	public MediaMessageType getType() {
		return type;
	}
	public ByteBuffer getRemainder() {
		return remainder;
	}
	@Override
	public String toString() {
		return "MediaMessageHeader{" + "type=" + type + '}';
	}
}
