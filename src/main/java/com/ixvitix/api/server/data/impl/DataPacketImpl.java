/*
 * Models a packet as a fixed 30-byte header followed by a payload and converts between the two on
 * ByteBuffers. The header holds, in order, a magic long, a short version, the service type id as
 * an int, the channel id as a long and the payload length as a long. readHeader checks each field
 * and returns a packet whose payload array is allocated but still zeroed. read fills that array
 * from the same buffer, and DataStreamPacketHandler fills it from the socket. writeHeader and
 * write emit the same layout.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.ApiGlobalConfig;
import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataProtocolInfo;
import com.ixvitix.api.server.data.ServiceType;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataPacketImpl implements DataPacket {
    private static final Logger log
            = LoggerFactory.getLogger(DataPacketImpl.class);

    public static final short HEADER_VERSION;

    static {
        int dataPacketHeaderVersion
                = DataProtocolInfo.getInstance().getDataPacketHeaderVersion();

        // The version goes on the wire as a short, so a larger configured value makes class
        // loading fail with ImplementationError instead of being truncated.
        if (dataPacketHeaderVersion > Short.MAX_VALUE) {
            throw new ImplementationError("Data packet header version "
                    + dataPacketHeaderVersion + " cannot be coerced to short");
        }

        HEADER_VERSION = (short) dataPacketHeaderVersion;
    }

    /**
     * Magic 8 + version 2 + type id 4 + channel id 8 + payload length 8 = 30 bytes, in
     * writeHeader's order.
     */
    public static final int HEADER_SIZE = 8 + 2 + 4 + 8 + 8;
    /**
     * Keeps the header plus the payload within an int, so getSize cannot overflow: 2147483647 - 30
     * = 2147483617.
     */
    public static final int MAX_DATA_SIZE = Integer.MAX_VALUE - HEADER_SIZE;

    /**
     * Fixed first eight bytes of every header; readHeader rejects anything else.
     */
    private static final long MAGIC = 5785229144133161984L;

    private final long channelId;
    private final ServiceType serviceType;
    /**
     * Every instance carries the configured version, even one parsed from a header whose different
     * version was let through by the ignore setting.
     */
    private final short headerVersion = HEADER_VERSION;

    private final byte[] data;

    /**
     * The array is stored, not copied, and a null array fails with NullPointerException at the
     * length check.
     */
    DataPacketImpl(long channelId, ServiceType serviceType, byte[] data) {
        if (channelId < 0) {
            throw new IllegalArgumentException("Negative channel id");
        }
        if (serviceType == null) {
            throw new IllegalArgumentException("Null service type");
        }
        if (data.length > MAX_DATA_SIZE) {
            throw new IllegalArgumentException("Packet data size exceeds maximum"
                    + " size (" + MAX_DATA_SIZE + " bytes)");
        }

        this.channelId = channelId;
        this.serviceType = serviceType;
        this.data = data;
    }

    /**
     * Allocates a zeroed payload of the given size; a negative size passes these checks and fails
     * at allocation with NegativeArraySizeException.
     */
    DataPacketImpl(long channelId, ServiceType serviceType, int size) {
        if (channelId < 0) {
            throw new IllegalArgumentException("Negative channel id");
        }
        if (serviceType == null) {
            throw new IllegalArgumentException("Null service type");
        }
        if (size > MAX_DATA_SIZE) {
            throw new IllegalArgumentException("Packet data size exceeds maximum"
                    + " size (" + MAX_DATA_SIZE + " bytes)");
        }

        this.channelId = channelId;
        this.serviceType = serviceType;
        this.data = new byte[size];
    }

    /**
     * Reads exactly HEADER_SIZE bytes from the buffer's position and throws
     * BufferUnderflowException if fewer remain. Fields are checked in wire order, so the first bad
     * one decides the exception.
     */
    static DataPacketImpl readHeader(ByteBuffer header) {
        long magic = header.getLong();
        if (magic != MAGIC) {
            String hexString = Long.toHexString(magic);

            log.error("Illegal magic [{}], expected [{}]",
                    hexString, Long.toHexString(MAGIC));

            // DataStreamPacketHandler handles this type apart from other header errors until a
            // good header has arrived.
            throw new InvalidMagicDataPacketException("Illegal packet magic [" + hexString + "]");
        }

        short version = header.getShort();
        // A mismatch is fatal unless ApiGlobalConfig says to ignore packet versions, in which case
        // parsing goes on with a warning.
        if (version != HEADER_VERSION) {
            if (!ApiGlobalConfig.isIgnorePacketVersion()) {
                log.error("Wrong version {}, expected {}", version, HEADER_VERSION);

                throw new MalformedDataPacketException("Unsupported packet version: "
                        + version);
            } else {
                log.warn("Wrong version {}, expected {} - IGNORED IN CONFIG",
                        version, HEADER_VERSION);
            }
        }

        ServiceType serviceType;
        int typeId = header.getInt();

        try {
            // An IllegalArgumentException from valueOf is rewrapped as
            // MalformedDataPacketException, keeping the original as its cause.
            serviceType = ServiceType.valueOf(typeId);
        } catch (IllegalArgumentException ex) {
            log.error("Illegal packet type {}", typeId);
            throw new MalformedDataPacketException("Illegal packet type", ex);
        }

        long channelId = header.getLong();
        if (channelId < 0) {
            log.error("Negative channel id {}", channelId);
            throw new MalformedDataPacketException("Negative channel id: " + channelId);
        }

        long longSize = header.getLong();
        if (longSize < 0) {
            log.error("Negative packet size {}", longSize);
            throw new MalformedDataPacketException("Negative packet size: " + longSize);
        }
        // The length is a long on the wire but must fit an int array; for example, 3000000000
        // exceeds MAX_DATA_SIZE and is rejected.
        if (longSize > MAX_DATA_SIZE) {
            log.error("Packet data size too large {}, maximum {}",
                    longSize, MAX_DATA_SIZE);

            throw new MalformedDataPacketException("Data too long: " + longSize);
        }

        // The checks above guarantee 0 <= longSize <= MAX_DATA_SIZE, so the cast keeps the value.
        int size = (int) longSize;
        // The payload is allocated at its announced size, up to about 2 GiB, before any payload
        // byte has been read.
        byte[] data = new byte[size];

        return new DataPacketImpl(channelId, serviceType, data);
    }

    /**
     * The buffer must already hold the whole packet, or BufferUnderflowException is thrown.
     */
    public static DataPacketImpl read(ByteBuffer buffer) {
        DataPacketImpl packet = readHeader(buffer);
        // get(byte[]) fills the whole payload array.
        buffer.get(packet.data);

        return packet;
    }

    /**
     * Writes HEADER_SIZE bytes at the buffer's position in the order readHeader expects, widening
     * the payload length to a long.
     */
    @Override
    public void writeHeader(ByteBuffer buffer) {
        buffer.putLong(MAGIC);

        buffer.putShort(headerVersion);

        buffer.putInt(serviceType.getId());

        buffer.putLong(channelId);

        buffer.putLong(data.length);
    }

    @Override
    public void write(ByteBuffer buffer) {
        writeHeader(buffer);

        buffer.put(data);
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public ServiceType getServiceType() {
        return serviceType;
    }

    @Override
    public int getHeaderVersion() {
        return headerVersion;
    }

    /**
     * Returns the internal array itself; DataStreamPacketHandler relies on this to read a payload
     * straight into the packet.
     */
    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * Header plus payload; for example, 100 payload bytes give 130.
     */
    @Override
    public int getSize() {
        return HEADER_SIZE + data.length;
    }

    @Override
    public int getDataSize() {
        return data.length;
    }

    @Override
    public String toString() {
        return "DataPacket(" + serviceType + ", size: " + getSize() + ")";
    }
}
