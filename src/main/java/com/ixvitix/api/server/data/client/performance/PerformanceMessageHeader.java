/*
 * Pairs a decoded performance message type with the buffer that still holds the rest of the
 * message. Reads done through getRemainder move the position of that shared buffer, so one header
 * can be decoded only once.
 */
package com.ixvitix.api.server.data.client.performance;

import java.nio.ByteBuffer;

public class PerformanceMessageHeader {
    
    private final PerformanceMessageType type;
    private final ByteBuffer remainder;
    
    public PerformanceMessageHeader(PerformanceMessageType type, ByteBuffer remainder) {
        if (type == null) {
            throw new IllegalArgumentException("Null type");
        }
        if (remainder == null) {
            throw new IllegalArgumentException("Null remainder");
        }
        this.type = type;
        this.remainder = remainder;
    }
    
    public PerformanceMessageType getType() {
        return type;
    }
    
    public ByteBuffer getRemainder() {
        return remainder;
    }

    @Override
    public String toString() {
        return "PerformanceMessageHeader{" + "type=" + type + '}';
    }
}
