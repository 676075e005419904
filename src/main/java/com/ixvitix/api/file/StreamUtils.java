package com.ixvitix.api.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * Stream util methods.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Copies everything in the input stream to the output stream.
     *
     * @param is InputStream
     * @param os OutputStream
     * @param flush True if output stream is flushed after every read
     * @param bytes Byte buffer to be reused for reading the data.
     * @param monitor
     * @return Number of bytes read and written.
     * @throws java.io.IOException
     */
    public static long copyStream(InputStream is, OutputStream os, boolean flush, byte[] bytes, StreamCopyMonitor monitor) throws IOException {
        // Counts only bytes already written, including the chunk copied just before a cancel.
        long totalCopiedBytes = 0;
        for (;;) {
            // With a zero-length buffer, read returns 0 rather than -1, so the loop never ends on
            // that alone.
            int bytesRead = is.read(bytes);
            if (bytesRead == -1) {
                break;
            } 
            int copiedBytesThisTime;
            // Copies one byte at a time, so a zero-length buffer still moves data.
            if (bytesRead == 0) {
                // Edge case when this requires a single byte
                int value = is.read();
                if (value < 0) {
                    break; // premature end of stream
                } 
                os.write(value);
                copiedBytesThisTime = 1;
            } 
            else {
                os.write(bytes, 0, bytesRead);
                copiedBytesThisTime = bytesRead;
            }
            // Flushing after every chunk makes output visible at once but costs a call per read.
            if (flush) {
                os.flush();
            }
            totalCopiedBytes += copiedBytesThisTime;
            if (monitor != null) {
                monitor.addCopiedBytes(copiedBytesThisTime);
                // Checked after the chunk is written and counted; the streams are left open for
                // the caller.
                if (monitor.isCancelled()) {
                    break;
                }
            }
        } // for (;;)
        return totalCopiedBytes;
    }
    
    /**
     * Copies everything in the input stream to the output stream.
     *
     * @param is InputStream
     * @param os OutputStream
     * @param flush True if output stream is flushed after every read
     * @param bufferSize Buffer size in bytes
     * @param monitor
     * @return Number of bytes read and written.
     * @throws java.io.IOException
     */
    public static long copyStream(InputStream is, OutputStream os, boolean flush, int bufferSize, StreamCopyMonitor monitor) throws IOException {
        // bufferSize must be at least 0; 0 still works, one byte per read.
        byte[] buffer = new byte[bufferSize];
        return copyStream(is, os, flush, buffer, monitor);
    }

    /**
     * Copies everything in the input stream to the output stream.
     *
     * @param is InputStream
     * @param os OutputStream
     * @param flush True if output stream is flushed after every read
     * @param bufferSize Buffer size in bytes
     * @return Number of bytes read and written.
     * @throws java.io.IOException
     */
    public static long copyStream(InputStream is, OutputStream os, boolean flush, int bufferSize) throws IOException {
        return copyStream(is, os, flush, bufferSize, null);
    }

    /**
     * Copies everything in the input stream to the output stream.
     *
     * @param is InputStream
     * @param os OutputStream
     * @param flush True if output stream is flushed after every read
     * @param bytes Byte buffer to be reused for reading the data.
     * @return Number of bytes read and written.
     * @throws java.io.IOException
     */
    public static long copyStream(InputStream is, OutputStream os, boolean flush, byte[] bytes) throws IOException {
        return copyStream(is, os, flush, bytes, null);
    }
    
}
