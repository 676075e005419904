/*
 * Renders a packet as a summary line with version, channel, service type and sizes, followed by
 * the payload in lowercase hex. Payloads over 40 bytes wrap onto indented lines. One shared
 * instance serves all callers.
 */
package com.ixvitix.api.server.data;

import com.ixvitix.api.server.common.ToStringConverter;

public final class DataPacketToStringConverter implements ToStringConverter<DataPacket> {

    // Make constructor private
    private DataPacketToStringConverter() {
    }

    // Singleton pattern
    private static final DataPacketToStringConverter instance = new DataPacketToStringConverter();

    public static DataPacketToStringConverter getInstance() {
        return instance;
    }

    @Override
    public String convert(DataPacket packet) {
        final byte[] packetData = packet.getData();
        // Capacity estimate: two hex characters per byte, room for a line-break sequence every 40
        // bytes, and 256 for the summary text.
        final StringBuilder hexBuilder = new StringBuilder(packetData.length * 2 + packetData.length / 40 * 6 + 256);
        int lineLength = 0;
        boolean lineBroken = false;
        for (int i = 0; i < packetData.length; i++) {
            // Breaks after every 80 hex characters, i.e. 40 bytes, so a 100-byte payload gives
            // lines of 80, 80 and 40 characters.
            if (lineLength >= 80) {
                hexBuilder.append("\n    ");
                lineLength = 0;
                lineBroken = true;
            }
            // Masking with 0xFF maps a negative byte into 0..255, so byte -1 becomes ff rather
            // than ffffffff. Values under 16 get a leading zero.
            final String hexByte = Integer.toHexString(packetData[i] & 0x000000FF);
            if (hexByte.length() == 1) {
                hexBuilder.append('0');
            }
            hexBuilder.append(hexByte);
            lineLength += 2;
        }
        // Multi-line dumps start and end on their own lines inside the brackets; short ones stay
        // inline.
        final String hexPrefix = lineBroken ? "\n    " : "";
        final String hexSufix = lineBroken ? "\n" : "";
        // The (+n) figure is the packet's overhead beyond the payload: total size minus data size.
        return "Ver: " + packet.getHeaderVersion() + " Chn: " + packet.getChannelId() +
               " - " + packet.getServiceType() + " Size: " + packet.getDataSize() +
               " (+" + (packet.getSize() - packet.getDataSize()) + ") [" +
               hexPrefix + hexBuilder.toString() + hexSufix + "]";
    }
}
