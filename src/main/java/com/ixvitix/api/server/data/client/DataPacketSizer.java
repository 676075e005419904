/*
 * Sums a payload's byte count through chained calls using Java's fixed primitive sizes. Callers
 * can then allocate an exactly sized array before writing into it.
 */
package com.ixvitix.api.server.data.client;

public final class DataPacketSizer {

    public static final int SIZE_OF_SHORT = 2;
    public static final int SIZE_OF_INT = 4;
    public static final int SIZE_OF_LONG = 8;

    private int size;

    /**
     * Adds an arbitrary count, such as the length of a variable-length field.
     */
    public DataPacketSizer add(int add) {
        size += add;
        return this;
    }

    public DataPacketSizer addShort() {
        size += SIZE_OF_SHORT;
        return this;
    }

    /**
     * Multiplies by the element size, e.g. addShorts(3) adds 6 bytes.
     */
    public DataPacketSizer addShorts(int number) {
        size += SIZE_OF_SHORT * number;
        return this;
    }

    public DataPacketSizer addInt() {
        size += SIZE_OF_INT;
        return this;
    }

    /**
     * E.g. addInts(2) adds 8 bytes.
     */
    public DataPacketSizer addInts(int number) {
        size += SIZE_OF_INT * number;
        return this;
    }

    public DataPacketSizer addLong() {
        size += SIZE_OF_LONG;
        return this;
    }

    public DataPacketSizer addLongs(int number) {
        size += SIZE_OF_LONG * number;
        return this;
    }

    public DataPacketSizer addByte() {
        size += 1;
        return this;
    }

    public DataPacketSizer addBytes(int number) {
        size += number;
        return this;
    }

    public int getSize() {
        return size;
    }
}
