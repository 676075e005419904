/*
 * Mutable holder for the two nanosecond timestamps decoded from a clock time response.
 * handleClockTimeResponsePacket reads the client timestamp first and the server timestamp second.
 */
package com.ixvitix.api.server.data.client.clock;

public class ClockTimeResponse {

    private long clientTimestampNs;
    private long serverTimestampNs;

    public ClockTimeResponse(long clientTimestampNs, long serverTimestampNs) {
        this.clientTimestampNs = clientTimestampNs;
        this.serverTimestampNs = serverTimestampNs;
    }

    public long getClientTimestampNs() {
        return clientTimestampNs;
    }

    public void setClientTimestampNs(long clientTimestampNs) {
        this.clientTimestampNs = clientTimestampNs;
    }

    public long getServerTimestampNs() {
        return serverTimestampNs;
    }

    public void setServerTimestampNs(long serverTimestampNs) {
        this.serverTimestampNs = serverTimestampNs;
    }
}
