package com.ixvitix.api.server.connection;

import com.ixvitix.api.cue.repository.CueRepositorySource;
import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.clock.ClockManager;
import com.ixvitix.api.server.command.ServerCommand;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.connection.stateful.StatefulConnection;
import com.ixvitix.api.server.data.client.pnp.PNPTransport;
import com.ixvitix.api.server.encoding.EncodingManager;
import com.ixvitix.api.server.feed.ServerFeedFilter;
import com.ixvitix.api.server.feed.ServerFeedPipelineStage;
import com.ixvitix.api.server.file.FileManager;
import com.ixvitix.api.server.input.InputManager;
import com.ixvitix.api.server.input.ndi.NdiManager;
import com.ixvitix.api.server.media.MediaManager;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageMatcher;
import com.ixvitix.api.server.message.ServerMessageTrap;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.server.performance.PerformanceMonitor;
import com.ixvitix.api.server.schedule.PlaybackScheduleViewer;
import com.ixvitix.api.server.spx.SpxManager;
import com.ixvitix.api.server.thumbnail.ThumbnailProvider;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.server.timebase.ProviderLocateManager;
import com.ixvitix.api.server.version.ClientInfo;
import com.ixvitix.api.task.manager.TaskManager;

import java.net.InetSocketAddress;

/**
 * File: ServerConnection.java<br><br>
 * 
 * Established connection to a server.
 */
public interface ServerConnection extends StatefulConnection, CueRepositorySource {

    /**
     * Gets the address of the connected server.
     *
     * @return the server address
     */
    ServerAddress getServerAddress();

    /**
     * Gets the settings for this server connection.
     *
     * @return the connection settings
     */
    ServerConnectionSettings getSettings();

    /**
     * Gets information about the client connected to the server.
     *
     * @return client info object
     */
    ClientInfo getClientInfo();

    /**
     * Gets information about the server.
     *
     * @return server information object
     */
    ServerInfo getServerInfo();

    /**
     * Gets the time since this connection was established.
     *
     * @return time since this connection was established,
     * in milliseconds
     */
    long getConnectionUptime();

    /**
     * Gets the server compatibility decision made on this connection
     *
     * @return server compatibility decision
     */
    ServerCompatibilityDecision getCompatibilityDecision();

    /**
     * Gets a server time provider for this server.
     *
     * @return server time provider
     */
    ServerTimeProvider getServerTimeProvider();

    /**
     * Gets the client-side socket address used for the connection to the server.
     *
     * @return socket address
     */
    InetSocketAddress getClientSocketAddress();

    /**
     * Gets the id of the client connecting to this server.
     *
     * @return client id
     */
    String getClientId();

    /**
     * Checks whether this server is functional.
     *
     * @return whether this server is functional.
     */
    boolean isFunctional();

    /**
     * Gets the task manager associated with this connection, but does <em>not</em>
     * create it if it does not exist.
     *
     * @return task manager for this connection, or {@code null} if none exists.
     */
    TaskManager peekTaskManager();

    /**
     * Gets a task manager for this connection.
     *
     * @return task manager
     */
    TaskManager getTaskManager();

    /**
     * Gets a clock manager for this connection.
     *
     * @return clock manager
     */
    ClockManager getClockManager();

    /**
     * Gets a file manager for this connection.
     *
     * @return file manager
     */
    FileManager getFileManager();

    /**
     * Gets an input manager for this connection.
     *
     * @return input manager
     */
    InputManager getInputManager();

    /**
     * Gets an NDI manager for this connection.
     *
     * @return NDI manager
     */
    NdiManager getNdiManager();

    /**
     * Gets a spx manager for this connection.
     *
     * @return spx manager
     */
    SpxManager getSpxManager();

    /**
     * Gets a provider locate manager for this connection.
     *
     * @return provider locate manager
     */
    ProviderLocateManager getProviderLocateManager();

    /**
     * Gets a playback schedule viewer for this connection.
     *
     * @return playback schedule viewer
     */
    PlaybackScheduleViewer getPlaybackScheduleViewer();

    /**
     * Gets a media manager for this connection.
     *
     * @return media manager
     */
    MediaManager getMediaManager();

    /**
     * Gets a encoding manager for this connection.
     *
     * @return encoding manager
     */
    EncodingManager getEncodingManager();

    /**
     * Gets a FTP connection source for this connection.
     *
     * @return FTP connection source
     */
    FtpConnectionSource getFtpConnectionSource();

    /**
     * Gets a performance monitor for this connection.
     *
     * @return performance monitor
     */
    PerformanceMonitor getPerformanceMonitor();

    /**
     * Gets a thumbnail provider for this connection.
     *
     * @return thumbnail provider
     */
    ThumbnailProvider getThumbnailProvider();

    /**
     * Gets a PNP transport for this connection.
     *
     * @return PNP transport
     */
    PNPTransport getPNPTransport();

    /**
     * Sends a text command to the server.
     *
     * @param cmd the clear-text command to send
     */
    void sendCommand(String cmd);

    /**
     * Sends a standard server command to the server.
     *
     * @param cmd standard server command
     * @param params command parameters
     */
    void sendCommand(ServerCommand cmd, Object... params);

    /**
     * Sends a text command to the server and waits for the command to be sent.
     *
     * @param cmd the clear-text command to send
     * @param waitMs the maximum number of milliseconds to wait for the command to be
     *    sent. Set to zero if no timeout is required.
     */
    void sendCommand(String cmd, long waitMs);

    /**
     * Sends a text command to the server and waits interruptibly for the command to be sent.
     *
     * @param cmd the clear-text command to send
     * @param waitMs the maximum number of milliseconds to wait for the command to be
     *    sent. Set to zero if no timeout is required.
     * @throws java.lang.InterruptedException if interrupted while waiting for command to be sent
     */
    void sendCommandInterruptibly(String cmd, long waitMs)  throws InterruptedException;

    /**
     * Writes a text message to the server without waiting for
     * the message to be sent.
     *
     * @param cmd the textual command
     * @return <code>true</code> if command was successfully
     *    written (but possibly not sent)
     */
    boolean sendCommandNoWait(String cmd);

    /**
     * Writes a text message to the server or optionally
     * performs another action specified by a failure response
     * and a failure action.
     *
     * @param cmd the clear-text command to send
     * @param waitMs the maximum number of milliseconds to wait for the command to be
     *    sent. Set to zero if no timeout is required.
     * @param response what to do on failure
     * @param action   action to perform on failure
     * @return <code>true</code> if the message was successfully
     *    written (but possibly not sent)
     */
    boolean sendCommand(String cmd, long waitMs, OnFailureResponse response, OnFailureAction action);

    /**
     * Writes a text message to the server or optionally
     * performs another action specified by a failure response
     * and a failure action.
     *
     * @param cmd the clear-text command to send
     * @param waitMs the maximum number of milliseconds to wait for the command to be
     *    sent. Set to zero if no timeout is required.
     * @param response what to do on failure
     * @param action   action to perform on failure
     * @return <code>true</code> if the message was successfully
     *    written (but possibly not sent)
     * @throws java.lang.InterruptedException if interrupted while waiting for command to be sent
     */
    boolean sendCommandInterruptibly(String cmd, long waitMs, OnFailureResponse response, OnFailureAction action) throws InterruptedException;

    /**
     * Waits for a message matching a specified matcher to arrive.
     *
     * @param matcher the matcher
     * @return the message, or <code>null</code> if
     *    the message was not found before timeout
     */
    ServerMessage waitMessage(ServerMessageMatcher matcher);

    /**
     * Waits for a message matching a specified matcher to arrive,
     * within the specified timeout.
     *
     * @param matcher the matcher
     * @param waitMs number of milliseconds to wait,
     *   or <code>0</code> to wait indefinitely
     * @return the message, or <code>null</code> if
     *    the message was not found before timeout
     */
    ServerMessage waitMessage(ServerMessageMatcher matcher, long waitMs);

    /**
     * Waits interruptibly for a message matching a specified
     * matcher to arrive, within the specified timeout.
     *
     * @param matcher the matcher
     * @param waitMs number of milliseconds to wait,
     *   or <code>0</code> to wait indefinitely
     * @return the message, or <code>null</code> if
     *    the message was not found before timeout
     */
    ServerMessage waitMessageInterruptibly(ServerMessageMatcher matcher, long waitMs) throws InterruptedException;

    /**
     * Sends a textual command and waits for a response matching
     * a specific pattern of the command responded to.
     *
     * @param cmd the clear-text command to send
     * @param responsePattern  a pattern for the response to the
     *     command
     * @param timeMs the maximum amount of time to wait for a response.
     * @return the first response matching the specified 
     *    pattern, or <code>null</code> if no matching 
     *    response was received within the specified 
     *    time span
     */
    ServerMessage waitResponse(String cmd, ServerMessageMatcher responsePattern, long timeMs);

    /**
     * Sends a textual command and waits interruptibly for a response matching
     * a specific pattern of the command responded to.
     *
     * @param cmd the clear-text command to send
     * @param responsePattern  a pattern for the response to the
     *     command
     * @param timeMs the maximum amount of time to wait for a response.
     * @return the first response matching the specified
     *    pattern, or <code>null</code> if no matching
     *    response was received within the specified
     *    time span
     */
    ServerMessage waitResponseInterruptibly(String cmd, ServerMessageMatcher responsePattern, long timeMs) throws InterruptedException;

    /**
     * Adds a trap for messages from the server.
     *
     * @param trap the trap to add
     */
    void addMessageTrap(ServerMessageTrap trap);

    /**
     * Removes a trap for messages from the server, if
     * it exists.
     *
     * @param trap the trap to remove
     */
    void removeMessageTrap(ServerMessageTrap trap);

    /**
     * Adds a performed-first handler of incoming server messages.
     *
     * @param handler the handler to add
     * @param priority the handler priority
     */
    void addMessageHandler(ServerMessageHandler handler, int priority);

    /**
     * Removes a performed-first handler of incoming server messages.
     *
     * @param handler the handler to remove
     */
    void removeMessageHandler(ServerMessageHandler handler);

    /**
     * Adds a feed filter at the specified position.
     *
     * @param filter the feed filter
     * @param stage where to position the filter
     */
    void addFeedFilter(ServerFeedFilter filter, ServerFeedPipelineStage stage);

    /**
     * Removes the specified feed filter.
     *
     * @param filter the feed filter
     * @param stage where the filter is positioned
     */
    void removeFeedFilter(ServerFeedFilter filter, ServerFeedPipelineStage stage);

    /**
     * Adds a server connection interceptor for a specified connection stage.
     *
     * @param interceptor connection interceptor
     * @param stage the connection stage
     */
    void addConnectionInterceptor(ServerConnectionInterceptor interceptor, ConnectionProcessStage stage);

    /**
     * Removes a server connection interceptor.
     *
     * Removes only the connection interceptor for the specified stage.
     *
     * @param interceptor connection interceptor
     * @param stage the connection stage
     */
    void removeConnectionInterceptor(ServerConnectionInterceptor interceptor, ConnectionProcessStage stage);

    /**
     * Gets the current connection progress monitor of this connection
     * object.
     *
     * @return the connection progress monitor, or <code>null</code> if none
     *     exists
     */
    ConnectionProcessMonitor getConnectionProgressMonitor();

    /**
     * Sets a connection progress monitor for this connection.
     * 
     * @param monitor connection progress monitor, or <code>null</code>
     *    to unset
     */
    void setConnectionProgressMonitor(ConnectionProcessMonitor monitor);

    /**
     * Gets the current server compatibility strategy.
     *
     * @return the current strategy for making compatibility
     *    checks with servers being connected
     */
    ServerCompatibilityCheckingStrategy getCompatibilityCheckingStrategy();

    /**
     * Sets the strategy for compatibility checks betwen the client and a server
     * being connected to.
     *
     * @param strategy the compatibility checking strategy
     */
    void setCompatibilityCheckingStrategy(ServerCompatibilityCheckingStrategy strategy);

    /**
     * Starts restart of this server.
     *
     * Will not wait for the restart to finish.
     */
    void restartServer();

    /**
     * Restarts this server.
     *
     * @param shouldWait if true, will wait for the server to restart. Otherwise will not wait for restart to finish
     */
    void restartServer(boolean shouldWait);

    /**
     * Shuts down this server.
     */
    void shutdownServer();

    /* -------------- transactional methods ---------------*/

    /**
     * Begins a server-defined transaction.
     */
    void transactionBegin();

    /**
     * Commits a server-defined transaction.
     */
    void transactionCommit();
}
