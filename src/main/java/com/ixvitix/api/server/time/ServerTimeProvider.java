/*
 * Supplies the estimated current server time in nanoseconds, which ServerTimeFormatter reads and
 * formats.
 */
package com.ixvitix.api.server.time;

public interface ServerTimeProvider {
    long getEstimatedServerTimeNs();
}
