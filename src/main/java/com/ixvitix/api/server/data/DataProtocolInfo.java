/*
 * Exposes two fixed constants, the data protocol version and the data packet header version,
 * through a shared instance. Both are compile-time constants, so every caller sees the same
 * numbers.
 */
package com.ixvitix.api.server.data;

public final class DataProtocolInfo {

    // Make constructor private
    private DataProtocolInfo() {
    }

    // Singleton pattern
    private static final DataProtocolInfo instance = new DataProtocolInfo();

    public static DataProtocolInfo getInstance() {
        return instance;
    }

    private static final int DATA_PROTOCOL_VERSION = 11;

    public int getDataProtocolVersion() {
        return DATA_PROTOCOL_VERSION;
    }

    private static final int DATA_PACKET_HEADER_VERSION = 0;

    public int getDataPacketHeaderVersion() {
        return DATA_PACKET_HEADER_VERSION;
    }
}
