/*
 * Immutable snapshot of one clock sync. It keeps the local nanoTime taken when the request was
 * made and the server timestamp that came back. It estimates current server time by adding their
 * fixed difference to the current local nanoTime.
 */
package com.ixvitix.api.server.clock;

import com.ixvitix.api.server.time.ServerTimeProvider;

/**
 * Clock synchronization data that allows estimating
 * server time from time relative to local {@code System.nanoTime()}.
 */
public class ClockSynchronizationState implements ServerTimeProvider {
    
    private final long clientTimestampNs;
    
    private final long serverTimestampNs;
    
    private final long clientToServerLagNs;
    
    public ClockSynchronizationState(long clientTimestampNs, long serverTimestampNs) {
        this.clientTimestampNs = clientTimestampNs;
        this.serverTimestampNs = serverTimestampNs;
        // Example: client 1,000 and server 5,000 give a lag of 4,000, so a later local nanoTime of
        // 2,000 estimates server time 6,000. The lag can be negative, and no round-trip time is
        // subtracted.
        clientToServerLagNs = serverTimestampNs - clientTimestampNs;
    }
    
    public long getClientTimestampNs() {
        return clientTimestampNs;
    }
    
    public long getServerTimestampNs() {
        return serverTimestampNs;
    }
    
    public long getClientToServerLagNs() {
        return clientToServerLagNs;
    }

    @Override
    public long getEstimatedServerTimeNs() {                
        return System.nanoTime() + clientToServerLagNs;
    }

}
