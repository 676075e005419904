/*
 * Frames packets over a non-blocking socket channel, keeping state for one outgoing and one
 * incoming packet. Writing sends the 30-byte header buffer and then the wrapped payload, possibly
 * over many continueWrite calls, and readyForNextWrite turns true again only when both are fully
 * sent. Reading fills the header buffer, parses it with DataPacketImpl.readHeader, then reads
 * straight into the new packet's payload array and returns the packet once it is full. There is no
 * synchronization, and AbstractDataStreamHandler drives it from its single loop.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.server.data.DataPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataStreamPacketHandler {
    private static final Logger log
            = LoggerFactory.getLogger(DataStreamPacketHandler.class);

    private static final int DUMP_BUFFER_SIZE = 8192;

    private final SocketChannel channel;

    private final ByteBuffer headerReadBuffer;
    private final ByteBuffer headerWriteBuffer;

    /**
     * Set by the first header that parses; from then on, a bad header makes the handler discard
     * readable bytes instead of failing.
     */
    private boolean anyGoodHeaderReceived;

    // WRITING
    private ByteBuffer writeBuffer;
    /**
     * Packet being sent, or null when none is.
     */
    private DataPacket writtenPacket;

    /**
     * True when no packet is being sent; starts true.
     */
    private boolean readyForNextWrite = true;
    /**
     * Tells whether writeBuffer is the header buffer or the payload wrapper.
     */
    private boolean writingHeader;

    // READING
    private ByteBuffer readBuffer;
    /**
     * readBuffer is null between packets; otherwise it is the header buffer or a wrapper over this
     * packet's payload.
     */
    private DataPacketImpl readPacket;

    private boolean readingHeader;

    /**
     * Scratch space for discarded bytes, allocated only when the first invalid header is skipped.
     */
    private ByteBuffer dumpBuffer;


    DataStreamPacketHandler(SocketChannel channel) {
        this.channel = channel;

        // Both header buffers are reused for every packet; big-endian is ByteBuffer's default and
        // is set here explicitly.
        this.headerReadBuffer = ByteBuffer.allocate(DataPacketImpl.HEADER_SIZE);
        headerReadBuffer.order(ByteOrder.BIG_ENDIAN);

        this.headerWriteBuffer = ByteBuffer.allocate(DataPacketImpl.HEADER_SIZE);
        headerWriteBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    public boolean isReadyForNextWrite() {
        return readyForNextWrite;
    }

    /**
     * Requires the previous packet to be fully sent, or throws IllegalStateException. It only
     * prepares the buffers; nothing is sent until continueWrite.
     */
    public void addWrite(DataPacket packet) {
        if (!readyForNextWrite) {
            throw new IllegalStateException("Not ready");
        }

        readyForNextWrite = false;
        writtenPacket = packet;
        // rewind sets the position to 0 and leaves the limit alone; writeHeader fills all 30
        // bytes, so after the second rewind the whole header is pending.
        headerWriteBuffer.rewind();
        writtenPacket.writeHeader(headerWriteBuffer);
        headerWriteBuffer.rewind();

        writeBuffer = headerWriteBuffer;
        writingHeader = true;
    }

    public void continueWrite() throws IOException {
        if (readyForNextWrite) {
            return;
        }

        // A non-blocking write may send only part of the buffer; the rest stays in writeBuffer for
        // the next call.
        channel.write(writeBuffer);
        if (writeBuffer.remaining() < 1) {
            if (writingHeader) {
                writingHeader = false;

                writeBuffer = ByteBuffer.wrap(writtenPacket.getData());
                writeBuffer.order(ByteOrder.BIG_ENDIAN);
                // Tries the payload at once; the nested call never recurses again, and an empty
                // payload completes right there because its wrapper has nothing remaining.
                continueWrite();
            } else {
                writtenPacket = null;

                readyForNextWrite = true;
            }
        }
    }

    /**
     * Returns a whole packet, or null when more bytes are needed or a bad header was skipped;
     * throws IOException at end of stream.
     */
    public DataPacket readPacket() throws IOException {
        // A null readBuffer means a new packet starts, so reading begins with the header.
        if (readBuffer == null) {
            headerReadBuffer.rewind();
            readBuffer = headerReadBuffer;

            readingHeader = true;
        }

        // One read here, plus one more in the recursive call once a header completes, so a call
        // reads at most twice.
        int readCount = channel.read(readBuffer);
        if (readCount < 0) {
            throw new IOException("Channel closed");
        }

        if (readBuffer.remaining() < 1) {
            if (readingHeader) {
                readingHeader = false;

                // Back to position 0 so that readHeader parses the 30 bytes just read.
                headerReadBuffer.rewind();

                try {
                    readPacket = DataPacketImpl.readHeader(headerReadBuffer);
                } catch (MalformedDataPacketException ex) {
                    log.error("Malformed packet header", ex);

                    readPacket = null;
                    readBuffer = null;

                    // Before any good header, only a bad magic is skipped: readBuffer is null, so
                    // the next call reads the following 30 bytes as a header, and unknown leading
                    // bytes are stepped over 30 at a time until the magic lines up.
                    if (anyGoodHeaderReceived) {
                        // Attempt to flush stream
                        handleInvalidPacket(headerReadBuffer);

                        return null;
                    } else {
                        if (ex instanceof InvalidMagicDataPacketException) {
                            return null;
                        } else {
                            // Reaches AbstractDataStreamHandler, whose default onException ends
                            // the handler.
                            throw ex;
                        }
                    }
                }

                if (!anyGoodHeaderReceived) {
                    anyGoodHeaderReceived = true;
                }

                // The payload is read straight into the packet's own array, which getData returns
                // without copying.
                readBuffer = ByteBuffer.wrap(readPacket.getData());
                readBuffer.order(ByteOrder.BIG_ENDIAN);

                // Returns null if the payload is still incomplete; later calls continue from
                // readBuffer.
                return readPacket(); // Get the payload, if any is available right away...
            } else {
                // Clearing both fields makes the next call start on a fresh header.
                DataPacket packet = readPacket;

                readPacket = null;
                readBuffer = null;

                return packet;
            }
        } else {
            return null;
        }
    }

    // Logs the bad header bytes and discards whatever is currently readable from the channel
    private void handleInvalidPacket(ByteBuffer errorBytes) throws IOException {
        // readHeader left the position inside the header, so rewinding makes the hex dump cover
        // all 30 bytes.
        errorBytes.rewind();

        try (Formatter formatter = new Formatter()) {
            while (errorBytes.hasRemaining()) {
                formatter.format("%02x", errorBytes.get());
            }

            log.error("Failed to parse content [{}]", formatter.toString());
            log.debug("Cleaning the stream");

            if (dumpBuffer == null) {
                dumpBuffer = ByteBuffer.allocate(DUMP_BUFFER_SIZE);
            }
            int totalReadCount = 0, readCount;

            // Stops at the first read that returns 0, so only bytes already available are dropped,
            // and the next header is read from wherever the stream then stands.
            do {
                readCount = channel.read(dumpBuffer);
                // End of stream while discarding is an IOException, as it is in readPacket.
                if (readCount < 0) {
                    throw new IOException("Channel closed");
                }

                totalReadCount += readCount;

                // Resets the position so that each read can refill up to 8192 bytes; the discarded
                // content is never looked at.
                dumpBuffer.rewind();
            } while (readCount > 0);

            log.warn("Dumped {} unknown bytes from stream", totalReadCount);
        }
    }
}
