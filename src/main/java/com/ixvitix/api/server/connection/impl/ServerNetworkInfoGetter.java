/*
 * Sends a network info request on the SERVERINFO service and returns the server MAC address string
 * taken from the decoded reply. sendRequest builds the request packet through the shared client,
 * and the Handler decodes the single reply packet.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.data.AbstractDataStreamResponseGetter;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.data.client.info.ServerInfoServiceClient;
import com.ixvitix.api.server.data.client.info.ServerNetworkInfoDataResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerNetworkInfoGetter extends AbstractDataStreamResponseGetter<String> {
    private static final Logger log = LoggerFactory.getLogger(ServerNetworkInfoGetter.class);
    /**
     * A static client shared by all instances, used both to build the request packet and to decode
     * the reply.
     */
    private static final ServerInfoServiceClient serverInfoClient = new ServerInfoServiceClient();

    public ServerNetworkInfoGetter(DataStream dataStream) {
        super(dataStream, ServiceType.SERVERINFO);
    }

    @Override
    protected AbstractHandler createHandler() {
        AbstractHandler newHandler = new Handler();
        return newHandler;
    }

    @Override
    protected void sendRequest(DataChannel channel) {
        // The request packet takes no arguments, so every call sends the same bytes.
        byte[] requestData = serverInfoClient.createServerNetworkInfoRequestPacket();
        channel.sendPacketNoWait(requestData);
    }


    private class Handler extends AbstractHandler {
        @Override
        protected String readSingleResponsePacket(DataPacket packet) throws ServerInfoException {
            ServerNetworkInfoDataResponse dataResponse;
            try {
                dataResponse = serverInfoClient.handleServerNetworkInfoResponsePacket(packet.getData());
            } catch (ServerServiceException ex) {
                log.error("Failed to parse response packet", ex);
                throw new ServerInfoException("Failed to parse response packet", ex);
            }
            log.info("Completed server network info call: {}", dataResponse.getServerMacAddress());
            // Only the MAC address field of the decoded response is used; it is returned as
            // received, with no check for null or format.
            return dataResponse.getServerMacAddress();
        }
    }
}
