/*
 * Measures clock synchronization with the server over the CLOCKSYNC data stream. sendRequest sends
 * a packet carrying the client's System.nanoTime reading, and the Handler returned by
 * createHandler parses the reply into a ClockSynchronizationState. The reply holds the echoed
 * client timestamp next to the server's, so the state pairs each server reading with the exact
 * local send time it answers. One ClockServiceClient, shared through a static field, both builds
 * the request and decodes the response.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.clock.ClockSynchronizationState;
import com.ixvitix.api.server.data.AbstractDataStreamResponseGetter;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.data.client.clock.ClockMessageHeader;
import com.ixvitix.api.server.data.client.clock.ClockServiceClient;
import com.ixvitix.api.server.data.client.clock.ClockTimeRequest;
import com.ixvitix.api.server.data.client.clock.ClockTimeResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Obtains the current clock synchronization state of the server.
 * <p/>
 * It does that by sending a client timestamp to the server in a "clock" message. The
 * server responds with both, the original client timestamp, and the server timestamp.
 *
 */
public class ClockSynchronizationStateGetter extends AbstractDataStreamResponseGetter<ClockSynchronizationState> {

    private static final Logger log = LoggerFactory.getLogger(ClockSynchronizationStateGetter.class);

    /**
     * A single static instance serves every getter and handler; it builds the request bytes and
     * parses the two parts of the response.
     */
    private static final ClockServiceClient clockClient = new ClockServiceClient();

    public ClockSynchronizationStateGetter(DataStream dataStream) {
        // The CLOCKSYNC service type ties this getter to the clock service on the data stream.
        super(dataStream, ServiceType.CLOCKSYNC);
    }

    @Override
    protected AbstractHandler createHandler() {
        return new Handler();
    }

    @Override
    protected void sendRequest(DataChannel channel) {

        // System.nanoTime has an arbitrary origin and is only comparable with other nanoTime
        // readings in this JVM, which is why the server echoes it back rather than the client
        // relying on wall-clock time.
        ClockTimeRequest clockRequest = new ClockTimeRequest(System.nanoTime());
        byte[] clockRequestData = clockClient.createClockTimeRequestPacket(clockRequest);

        // Send without waiting for response
        channel.sendPacketNoWait(clockRequestData);
    }

    private class Handler extends AbstractHandler {

        @Override
        protected ClockSynchronizationState readSingleResponsePacket(DataPacket packet) throws ServerInfoException {

            ClockTimeResponse timeResponse;
            try {
                // Parsing takes two steps: the header is decoded from the raw bytes first, and the
                // time response is then read using that header.
                ClockMessageHeader header = clockClient.initHandleResponsePacket(packet.getData());
                timeResponse = clockClient.handleClockTimeResponsePacket(header);
            } catch (ServerServiceException ex) {
                // response could not be parsed, propagate as ServerInfoException
                log.error("Failed to parse response packet", ex);
                // A parse failure produces no state; it is logged and rethrown as
                // ServerInfoException with the original exception attached.
                throw new ServerInfoException("Failed to parse response packet", ex);
            }

            long clientTimestampNs = timeResponse.getClientTimestampNs();
            long serverTimestampNs = timeResponse.getServerTimestampNs();

            log.info("Completed clock time call: cts {} sts {}", clientTimestampNs, serverTimestampNs);
            // Only the raw timestamp pair is stored; no offset or round-trip time is computed
            // here.
            return new ClockSynchronizationState(clientTimestampNs, serverTimestampNs);
        }

    }

}
