/*
 * Tracks a local library version counter against the last version sent, plus a pending-receive
 * flag, to tell whether the local and server copies match.
 */
package com.ixvitix.api.server.media;

public class MediaLibraryVersions {

    private long version;
    private long lastSentVersion;
    /**
     * Starts at -1 until setLastSentTimestamp or copyFrom sets it.
     */
    private long lastSentTimestamp = -1;

    private boolean receivePending;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getLastSentVersion() {
        return lastSentVersion;
    }

    public void setLastSentVersion(long lastSentVersion) {
        this.lastSentVersion = lastSentVersion;
    }

    public long getLastSentTimestamp() {
        return lastSentTimestamp;
    }

    public void setLastSentTimestamp(long lastSentTimestamp) {
        this.lastSentTimestamp = lastSentTimestamp;
    }

    public boolean isReceivePending() {
        return receivePending;
    }

    public void setReceivePending(boolean receivePending) {
        this.receivePending = receivePending;
    }

    public boolean isSynchronized() {
        // True only when no receive is pending and the latest version has been sent.
        return !receivePending && version == lastSentVersion;
    }

    public void incrementVersion(boolean synchronizerWorking) {
        version++;
        // When the synchronizer is idle and version passes Integer.MAX_VALUE, both counters shift
        // down by lastSentVersion, keeping their gap: e.g. version 2147483648 with lastSentVersion
        // 2147483646 becomes 2 and 0.
        if (!synchronizerWorking && version > Integer.MAX_VALUE) {
            version = version - lastSentVersion;
            lastSentVersion = 0;
        }
    }

    public void copyFrom(MediaLibraryVersions other) {
        // Copies all four fields, making this a snapshot of other.
        this.version = other.version;
        this.lastSentVersion = other.lastSentVersion;
        this.lastSentTimestamp = other.lastSentTimestamp;
        this.receivePending = other.receivePending;
    }
}
