/*
 * Mutable holder for the client-side nanosecond timestamp that createClockTimeRequestPacket writes
 * into a request.
 */
package com.ixvitix.api.server.data.client.clock;

public class ClockTimeRequest {

    private long clientTimestampNs;

    public ClockTimeRequest(long clientTimestampNs) {
        this.clientTimestampNs = clientTimestampNs;
    }

    public long getClientTimestampNs() {
        return clientTimestampNs;
    }

    public void setClientTimestampNs(long clientTimestampNs) {
        this.clientTimestampNs = clientTimestampNs;
    }
}
