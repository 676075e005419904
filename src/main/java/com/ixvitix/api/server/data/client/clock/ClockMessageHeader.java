/*
 * Pairs a decoded clock message type with the buffer left positioned after the type field, so the
 * type-specific parser continues from there. Both parts must be non-null.
 */
package com.ixvitix.api.server.data.client.clock;

import java.nio.ByteBuffer;

public class ClockMessageHeader {

    private final ClockMessageType type;
    /**
     * Returned as the same object, so reading from it advances the position that any later reader
     * sees.
     */
    private final ByteBuffer remainder;

    public ClockMessageHeader(ClockMessageType type, ByteBuffer remainder) {
        if (type == null) throw new IllegalArgumentException("Null type");
        if (remainder == null) throw new IllegalArgumentException("Null remainder");
        this.type = type;
        this.remainder = remainder;
    }

    public ClockMessageType getType() {
        return type;
    }

    public ByteBuffer getRemainder() {
        return remainder;
    }

    @Override
    public String toString() {
        return "ClockMessageHeader{" +
                "type=" + type +
                '}';
    }
}
