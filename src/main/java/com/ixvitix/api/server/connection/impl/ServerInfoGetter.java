/*
 * Requests server identity and version details on the SERVERINFO service and turns the single
 * reply packet into a ServerInfoBuilder. sendRequest writes a request that carries the client's
 * data protocol version, and the Handler returned by createHandler decodes the reply. The handler
 * first fills the builder with a copy of the configured address and the data protocol fields from
 * the binary reply. It then parses the embedded XML for the name, release, protocol and
 * implementation versions and the commit ids. Failures in either decoding step are raised as
 * ServerInfoException.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.ServerInfoBuilder;
import com.ixvitix.api.server.StaticServerAddress;
import com.ixvitix.api.server.data.AbstractDataStreamResponseGetter;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.data.client.info.ServerInfoDataRequest;
import com.ixvitix.api.server.data.client.info.ServerInfoDataResponse;
import com.ixvitix.api.server.data.client.info.ServerInfoServiceClient;
import com.ixvitix.api.server.info.ServerInfoResponse;
import com.ixvitix.api.server.info.ServerInfoResponseXmlParser;
import com.ixvitix.api.server.version.ClientInfo;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfoGetter extends AbstractDataStreamResponseGetter<ServerInfoBuilder> {
    private static final Logger log = LoggerFactory.getLogger(ServerInfoGetter.class);
    /**
     * Static, so every getter instance shares one client; it both builds the request bytes and
     * decodes the reply bytes.
     */
    private static final ServerInfoServiceClient serverInfoClient = new ServerInfoServiceClient();

    /**
     * Source of the data protocol version this client advertises in the request.
     */
    private final ClientInfo clientInfo;

    /**
     * Copied into a StaticServerAddress for each reply that is parsed, so the builder does not
     * hold this reference.
     */
    private final ServerAddress serverAddress;

    public ServerInfoGetter(DataStream dataStream, ClientInfo clientInfo, ServerAddress serverAddress) {
        // The network info getters use the same SERVERINFO service type and differ only in the
        // packets they build and decode.
        super(dataStream, ServiceType.SERVERINFO);
        this.clientInfo = clientInfo;
        this.serverAddress = serverAddress;
    }

    @Override
    protected AbstractHandler createHandler() {
        AbstractHandler newHandler = new Handler();
        return newHandler;
    }

    @Override
    protected void sendRequest(DataChannel channel) {
        ServerInfoDataRequest serverInfoRequest = new ServerInfoDataRequest();
        serverInfoRequest.setClientDataProtocolVersion(clientInfo.getClientDataProtocolVersion());
        // The request object carries only the client data protocol version; the service client
        // serializes it into the raw packet bytes.
        byte[] serverInfoRequestData = serverInfoClient.createServerInfoRequestPacket(serverInfoRequest);
        channel.sendPacketNoWait(serverInfoRequestData);
    }

    /**
     * A non-static inner class, so it can read the enclosing getter's serverAddress.
     */
    private class Handler extends AbstractHandler {
        @Override
        protected ServerInfoBuilder readSingleResponsePacket(DataPacket packet) throws ServerInfoException {
            ServerInfoBuilder infoBuilder = new ServerInfoBuilder();

            // The address is set before any parsing, but the builder is returned only if every
            // later step succeeds, so a failure discards it.
            StaticServerAddress address = new StaticServerAddress(serverAddress);
            infoBuilder.setAddress(address);

            ServerInfoDataResponse dataResponse;
            try {
                dataResponse = serverInfoClient.handleServerInfoResponsePacket(packet.getData());
            } catch (ServerServiceException ex) {
                log.error("Failed to parse response packet", ex);
                throw new ServerInfoException("Failed to parse response packet", ex);
            }
            log.info("Completed server info call: nds {} req {}, acc {}", dataResponse.getServerDataProtocolVersion(),
                    dataResponse.getRequiredDataProtocolVersion(), dataResponse.isDataProtocolClientAccepted());
            infoBuilder.setServerDataProtocolVersion(dataResponse.getServerDataProtocolVersion());
            // The server's required data protocol version is stored as its minimum accepted data
            // protocol version.
            infoBuilder.setServerMinAcceptedDataProtocolVersion(dataResponse.getRequiredDataProtocolVersion());
            infoBuilder.setClientDataProtocolVersionAccepted(dataResponse.isDataProtocolClientAccepted());

            String serverInfoXml = dataResponse.getServerInfoXml();
            log.trace("Received server info XML [{}]", serverInfoXml);
            // Surrounding whitespace, such as a trailing newline, is removed before the XML
            // reaches the parser.
            String trimmedServerInfoXml = serverInfoXml.trim();

            ServerInfoResponseXmlParser serverInfoXmlParser = ServerInfoResponseXmlParser.getInstance();
            ServerInfoResponse serverInfoResponse;
            try {
                serverInfoResponse = serverInfoXmlParser.parse(trimmedServerInfoXml);
            } catch (Exception ex) {
                log.error("Failed to parse server info XML", ex);
                throw new ServerInfoException("Failed to deserialize server info XML", ex);
            }

            String receivedName = serverInfoResponse.getName();
            // A reply without a name still yields a usable builder, with the name "<unknown>".
            if (receivedName == null) {
                infoBuilder.setName("<unknown>");
            } else {
                infoBuilder.setName(receivedName);
            }

            ServerInfoResponse.ReleaseDescriptor release = serverInfoResponse.getRelease();
            // Release is optional: when it is absent, the server release version stays unset and
            // the log below prints "-".
            if (release != null) {
                String releaseVersionString = release.getVersionString();
                VersionNumber releaseVersion = new VersionNumberImpl(releaseVersionString);
                infoBuilder.setServerReleaseVersion(releaseVersion);
            }

            // Unlike release, protocol and implementation are read without null checks, so the
            // parsed XML must contain both; otherwise a NullPointerException escapes instead of
            // ServerInfoException.
            ServerInfoResponse.ProtocolDescriptor protocol = serverInfoResponse.getProtocol();
            String protocolVersionString = protocol.getVersionString();
            infoBuilder.setServerProtocolVersion(new VersionNumberImpl(protocolVersionString));

            String minAcceptedProtocolVersionString = protocol.getMinAcceptedVersionString();
            infoBuilder.setServerMinAcceptedProtocolVersion(new VersionNumberImpl(minAcceptedProtocolVersionString));

            ServerInfoResponse.ServerImplementationDescriptor implementation = serverInfoResponse.getImplementation();
            String implementationVersionString = implementation.getVersionString();
            infoBuilder.setServerImplementationVersion(new VersionNumberImpl(implementationVersionString));

            // Logs the raw version strings as they were received, before any conversion to
            // VersionNumberImpl.
            log.info("Unpacked server version information: name [{}] release [{}] protocol [{}] MA protocol [{}] implementation [{}]",
                    serverInfoResponse.getName(),
                    release != null ? release.getVersionString() : "-",
                    serverInfoResponse.getProtocol().getVersionString(),
                    serverInfoResponse.getProtocol().getMinAcceptedVersionString(),
                    serverInfoResponse.getImplementation().getVersionString()
            );

            String receivedBinaryApiCommitId = serverInfoResponse.getProtocol().getBinaryApiCommitId();
            // Commit ids fall back to "<unknown>" the same way the name does, so neither is ever
            // set to null.
            if (receivedBinaryApiCommitId == null) {
                infoBuilder.setBinaryApiCommitId("<unknown>");
            } else {
                infoBuilder.setBinaryApiCommitId(receivedBinaryApiCommitId);
            }

            String receivedServerCommitId = serverInfoResponse.getImplementation().getServerCommitIdString();
            if (receivedServerCommitId == null) {
                infoBuilder.setServerCommitId("<unknown>");
            } else {
                infoBuilder.setServerCommitId(receivedServerCommitId);
            }

            return infoBuilder;
        }
    }
}
