/*
 * Hands out message ids from one process-wide counter. The counter starts at a random 64-bit value
 * taken from a UUID, so separate processes are unlikely to begin at the same id.
 */
package com.ixvitix.api.server.data.client.pnp;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PNPIDGenerator {
    
    private final AtomicLong idCounter;
    private final Long base;
    
    private static PNPIDGenerator instance;
    private static final Object lock = new Object();
    
    public static PNPIDGenerator getInstance() {
        
        synchronized (lock) {
        
            if (instance == null) {
                instance = new PNPIDGenerator();
            }
        }
        return instance;
    }
    
    private PNPIDGenerator() {
        this.base = UUID.randomUUID().getLeastSignificantBits();
        this.idCounter = new AtomicLong();
        this.idCounter.addAndGet(base);
    }
    
    public long getNextId() {
        // The increment is atomic, so concurrent callers never get the same value; past
        // Long.MAX_VALUE the counter wraps to negative values.
        return idCounter.incrementAndGet();
    }
}
