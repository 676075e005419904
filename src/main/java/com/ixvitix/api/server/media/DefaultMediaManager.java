/*
 * Talks to a media server in two directions. It fetches the media library XML by queueing a
 * request on a data-stream command queue and blocking until a response trap stores the reply. It
 * sends XML by uploading a file over FTP, then issuing load and reset commands on the server
 * connection. initialize must run before either direction so the queue is started and the error
 * trap is in place. Each get or send call decides once, from the volatile logActivity flag and the
 * audit logger's level, whether to write audit entries around the work.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.client.media.MediaMessageHeader;
import com.ixvitix.api.server.data.client.media.MediaMessageType;
import com.ixvitix.api.server.data.client.media.MediaServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommand;
import com.ixvitix.api.server.data.command.AbstractDataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrapResult;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ObjectSource;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMediaManager implements MediaManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultMediaManager.class);
    /**
     * Separate named logger for audit entries; get and send write to it only when it is
     * info-enabled and logActivity is set.
     */
    private static final Logger auditLog = LoggerFactory.getLogger("MEDIAMNGR");

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * One client instance is shared by the queue (header decoding), the request command (packet
     * building) and both traps (reply and error decoding).
     */
    private final MediaServiceClient serviceClient = new MediaServiceClient();

    private final ServerConnection connection;
    private final String serverId;
    private final String name;
    private final String remoteAddress;

    private final MediaCommandQueue commandQueue;

    private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;

    /**
     * Both settings are volatile so a setter call from another thread is seen by the next get or
     * send without locking; the timeout is read at each wait and each time a response trap is
     * built.
     */
    private volatile boolean logActivity;
    private volatile long serverResponseTimeoutMs = DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

    public DefaultMediaManager(
        String serverId, ServerConnection connection, DataStream dataStream, 
        PartialConnectionDeathHandler deathHandler,
        ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource
    ) {
        this.connection = connection;
        this.serverId = serverId;
        this.name = "MediaManager[" + serverId + "]";
        // Computed once and passed into every audit entry this manager writes.
        this.remoteAddress = InetAddressUtils.createPaddedAddress(serverId);

        // The queue name derives from the manager name, e.g. serverId "s1" gives
        // "MediaManager[s1]-queue".
        this.commandQueue = new MediaCommandQueue(name + "-queue", serviceClient, dataStream, deathHandler);
        this.serverTimeProviderSource = serverTimeProviderSource;
    }

    @Override
    public void initialize() {
        commandQueue.initialize();
        // The error trap is registered here once rather than per command.
        commandQueue.addPacketTrap(new ErrorTrap());
    }

    @Override
    public void destroy(boolean stable) {
        // The stable flag goes straight to the queue; FTP connections are opened and closed inside
        // each send, so nothing else is held here.
        commandQueue.destroy(stable);
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public long getServerResponseTimeoutMs() {
        return serverResponseTimeoutMs;
    }

    public void setServerResponseTimeoutMs(long serverResponseTimeoutMs) {
        this.serverResponseTimeoutMs = serverResponseTimeoutMs;
    }

    public boolean isLogActivity() {
        return logActivity;
    }

    public void setLogActivity(boolean logActivity) {
        this.logActivity = logActivity;
    }

    // get
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public String receiveMediaXml() {
        // The logging decision is taken once per call, so a flag change mid-call cannot leave an
        // outgoing entry without its matching incoming one.
        boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
        if (logActivityNow) {
            return executeGetMediaXmlLogged();
        } else {
            return executeGetMediaXml();
        }
    }

    private String executeGetMediaXmlLogged() {
        // Fetched once so the outgoing and incoming entries use the same time provider.
        ServerTimeProvider serverTimeProvider = getServerTimeProvider();
        logOutgoing(serverTimeProvider, "GETMEDIAXML", "");

        String xml = executeGetMediaXml();

        // Written only if the fetch returns; when it throws, no incoming entry is logged.
        logIncoming(serverTimeProvider, "GETMEDIAXML", "\n{}\n", xml);

        return xml;
    }

    private String executeGetMediaXml() {
        // A fresh command per call gives each caller its own xml field and its own response trap.
        GetMediaXmlCommand command = new GetMediaXmlCommand();
        try {
            commandQueue.addCommand(command);
            // Any exception from enqueueing or waiting, checked or unchecked, is wrapped in
            // MediaManagerException.
            command.waitUntilComplete(getServerResponseTimeoutMs());
        } catch (Exception ex) {
            throw new MediaManagerException("Failed to execute server command", ex);
        }
        // Returns whatever the response trap stored; the field stays null if no SEND_ALL_LIBS
        // packet was trapped.
        return command.getXml();
    }

    // send
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void sendMediaXml(String mediaXml, boolean permanent) {
        boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
        if (logActivityNow) {
            executeSendMediaXmlLogged(mediaXml, permanent);
        } else {
            executeSendMediaXml(mediaXml, permanent);
        }
    }

    private void executeSendMediaXmlLogged(String mediaXml, boolean permanent) {
        ServerTimeProvider serverTimeProvider = getServerTimeProvider();

        // On success an "ok" entry follows; if the send throws, only this first entry is written.
        logOperation(serverTimeProvider, "SENDMEDIAXML", "FTP, permanent={}\n{}\n", permanent, mediaXml);
        executeSendMediaXml(mediaXml, permanent);
        logOperation(serverTimeProvider, "SENDMEDIAXML", "ok");        
    }

    /**
     * An IOException is logged and rethrown wrapped in MediaManagerException;
     * unchecked exceptions still propagate.
     */
    private void executeSendMediaXml(String mediaXml, boolean permanent) {
        try {
            executeSendMediaXmlInternal(mediaXml, permanent);
        } catch (IOException ex) {
            log.error("Failed to transfer media files", ex);
            throw new MediaManagerException("Failed to transfer media files", ex);
        }
    }

    private void executeSendMediaXmlInternal(String mediaXml, boolean permanent) throws IOException {
        // Encoded as UTF-8 whatever the platform default charset is.
        byte[] content = mediaXml.getBytes(UTF8);

        String mediaFilePath;
        // The chosen path is both the upload target and the argument to loadxml, so the server
        // loads exactly the file just written.
        if (permanent) {
            mediaFilePath = "/ixvitix/media/.system/media_library.xml";
        } else {
            mediaFilePath = "/ixvitix/media/.system/temporary_media_library.xml";
        }

        // uploading file
        log.debug("Uploading media file to [{}]", mediaFilePath);
        FtpConnectionSource ftpConnectionSource = connection.getFtpConnectionSource();
        // A connection is opened per call and closed in finally even when the upload fails; an
        // upload IOException then skips the load and reset commands.
        FtpConnection ftpConnection = ftpConnectionSource.getOpenConnection();
        try {
            ftpConnection.uploadBytesToFile(content, mediaFilePath, null);
        } finally {
            ftpConnection.close();
        }
        log.debug("Upload successfull");

        // triggering media file load
        String loadCommand = "loadxml source1, " + mediaFilePath;
        connection.sendCommand(loadCommand);
        log.debug("Sent load command");

        // forcing server reync
        connection.sendCommand("parse citp reset");
        log.debug("Sent citp reset command");
        log.debug("Media manager synchronizer sent files to server");
    }

    // internals
    // -----------------------------------------------------------------------------------------------------------------

    private class GetMediaXmlCommand extends AbstractDataCommand<MediaMessageHeader> {

        /**
         * Written from doTrap and read by getXml from the waiting caller, possibly on different
         * threads, hence volatile.
         */
        private volatile String xml;
        /**
         * Built with the command, so its timeout is the manager's timeout at the moment the
         * command was created.
         */
        private final GetMediaXmlResponseTrap trap = new GetMediaXmlResponseTrap();

        protected GetMediaXmlCommand() {
        }

        @Override
        protected DataPacketTrap<MediaMessageHeader> createTrap() {
            return trap;
        }

        @Override
        protected void doExecute(DataChannel channel) {
            // The request is sent without waiting here; the reply is matched by the trap returned
            // from createTrap.
            channel.sendPacketNoWait(serviceClient.createGetAllLibsRequestPacket());
        }

        public String getXml() {
            return xml;
        }

        @Override
        public String toString() {
            return "GETMEDIAXML";
        }

        private class GetMediaXmlResponseTrap extends AbstractDataPacketTrap<MediaMessageHeader> {

            protected GetMediaXmlResponseTrap() {
                // The timeout is captured now; a later setServerResponseTimeoutMs does not change
                // this trap.
                super(getServerResponseTimeoutMs());
            }

            @Override
            protected DataPacketTrapResult doTrap(DataPacket packet, MediaMessageHeader header) {
                // Only SEND_ALL_LIBS completes this command; ERROR and all other types return
                // IGNORED here.
                if (header.getType() != MediaMessageType.SEND_ALL_LIBS) {
                    return DataPacketTrapResult.IGNORED;
                }

                xml = serviceClient.handleSendAllLibsResponsePacket(header);

                // xml is assigned before SATISFIED is returned.
                return DataPacketTrapResult.SATISFIED;
            }

            @Override
            public String toString() {
                // Delegates so the trap reports the same "GETMEDIAXML" label as its command.
                return GetMediaXmlCommand.this.toString();
            }
        }
    }

    /**
     * Built with no timeout argument, unlike the response trap.
     */
    private class ErrorTrap extends AbstractDataPacketTrap<MediaMessageHeader> {

        @Override
        protected DataPacketTrapResult doTrap(DataPacket packet, MediaMessageHeader header) {
            if (header.getType() != MediaMessageType.ERROR) {
                return DataPacketTrapResult.IGNORED;
            }

            // Unlike get and send, this audit entry is not gated by logActivity; only the audit
            // logger's own level applies.
            ServerTimeProvider serverTimeProvider = getServerTimeProvider();

            String error = serviceClient.handleError(header);
            log.error("Media manager server error received [{}]", error);

            logIncoming(serverTimeProvider, "ERROR", "{}", error);

            // Returns CONSUMED after logging, whereas the response trap returns SATISFIED.
            return DataPacketTrapResult.CONSUMED;
        }

        @Override
        public String toString() {
            return "MM.ERROR";
        }
    }

    // logging
    // -----------------------------------------------------------------------------------------------------------------

    private ServerTimeProvider getServerTimeProvider() {
        // Fetched from the source on every call rather than cached, so a provider replaced in the
        // source is picked up.
        return serverTimeProviderSource.getObject();
    }

    /**
     * Fills in the audit logger and the padded remote address so call sites pass only the
     * operation and its arguments.
     */
    private void logOutgoing(ServerTimeProvider serverTimeProvider, 
        String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logOutgoing(
            auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }

    private void logIncoming(ServerTimeProvider serverTimeProvider,
        String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logIncoming(
            auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }

    private void logOperation(ServerTimeProvider serverTimeProvider,
        String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logOperation(
            auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }
}
