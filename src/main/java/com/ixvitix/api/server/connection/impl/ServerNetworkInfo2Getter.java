/*
 * Sends a network info 2 request on the SERVERINFO service and returns the reply decoded as a list
 * of strings. sendRequest builds the request packet through the shared client, and the Handler
 * decodes the single reply packet.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.data.AbstractDataStreamResponseGetter;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.data.client.info.ServerInfoServiceClient;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerNetworkInfo2Getter extends AbstractDataStreamResponseGetter<List<String>> {
    private static final Logger log = LoggerFactory.getLogger(ServerNetworkInfo2Getter.class);
    /**
     * One static client shared by all instances, used both to build the request packet and to
     * decode the reply.
     */
    private static final ServerInfoServiceClient serverInfoClient = new ServerInfoServiceClient();

    public ServerNetworkInfo2Getter(DataStream dataStream) {
        super(dataStream, ServiceType.SERVERINFO);
    }

    @Override
    protected AbstractHandler createHandler() {
        AbstractHandler newHandler = new Handler();
        return newHandler;
    }

    @Override
    protected void sendRequest(DataChannel channel) {
        // This request takes no parameters, so unlike the server info request no client version is
        // sent.
        byte[] requestData = serverInfoClient.createServerNetworkInfo2RequestPacket();
        channel.sendPacketNoWait(requestData);
    }


    private class Handler extends AbstractHandler {
        @Override
        protected List<String> readSingleResponsePacket(DataPacket packet) throws ServerInfoException {
            try {
                // Decoding is delegated entirely to the client; the list it returns is passed back
                // unchanged and is joined with ", " only for logging.
                List<String> handleServerNetworkInfo2ResponsePacket = serverInfoClient.handleServerNetworkInfo2ResponsePacket(packet.getData());
                log.info("Completed server network info 2 call: {}", StringUtils.join(handleServerNetworkInfo2ResponsePacket, ", "));
                return handleServerNetworkInfo2ResponsePacket;
            } catch (ServerServiceException ex) {
                log.error("Failed to parse response packet", ex);
                throw new ServerInfoException("Failed to parse response packet", ex);
            }
        }
    }
}
