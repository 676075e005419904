/*
 * Progress hook for StreamUtils.copyStream: it receives each chunk's byte count and is then polled
 * for cancellation.
 */
package com.ixvitix.api.file;

public interface StreamCopyMonitor {
    boolean isCancelled();
    void addCopiedBytes(long count);
}
