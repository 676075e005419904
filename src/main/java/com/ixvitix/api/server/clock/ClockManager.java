/*
 * Contract for a component that re-estimates server time on demand and serves that estimate, with
 * a managed lifecycle.
 */
package com.ixvitix.api.server.clock;

import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ManagerLifecycle;

import java.util.concurrent.TimeUnit;

/**
 * Clock manager manages server time synchronization. 
 */
public interface ClockManager extends ServerTimeProvider, ManagerLifecycle {
    
    /**
     * Sixty seconds, so 60000 ms; DefaultClockManager starts with this as its response timeout.
     */
    long DEFAULT_SERVER_RESPONSE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);
    
    void resynchronizeClock();
    
    ServerTimeProvider getServerTimeProvider();

}
