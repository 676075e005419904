/*
 * Keeps one client connection to a server over two sockets: a binary data stream for requests and
 * replies, and a text stream that carries commands out and a line feed back in. doConnect walks a
 * fixed series of stages: resolve the address, open the data stream, read the server info, network
 * info and clock state, check compatibility, open the text stream, then push the log level and
 * wait for the server to report it is running. Interceptors registered per stage run at each step
 * and may abort the connect, and doCleanup unwinds the same stages in reverse. Service objects
 * such as managers, executors and pools are built lazily under serviceLock, only while the
 * connection is marked functional, and are all torn down together at cleanup. Separate locks guard
 * settings, server info, each stream and the services. Most methods copy a reference under its
 * lock and then use it after releasing the lock.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.cue.repository.CueRepository;
import com.ixvitix.api.cue.repository.spring.DatabaseCueRepositoryContextHolder;
import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.ServerInfoBuilder;
import com.ixvitix.api.server.clock.ClockManager;
import com.ixvitix.api.server.clock.ClockSynchronizationState;
import com.ixvitix.api.server.clock.DefaultClockManager;
import com.ixvitix.api.server.command.ServerCommand;
import com.ixvitix.api.server.common.DefaultCommunicationLogger;
import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.server.connection.ConnectionProcessMonitor;
import com.ixvitix.api.server.connection.ConnectionProcessStage;
import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;
import com.ixvitix.api.server.connection.ServerCompatibilityCheckingStrategy;
import com.ixvitix.api.server.connection.ServerCompatibilityDecision;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ServerConnectionException;
import com.ixvitix.api.server.connection.ServerConnectionInterceptor;
import com.ixvitix.api.server.connection.ServerConnectionSettings;
import com.ixvitix.api.server.connection.ServerConnectionTimeoutException;
import com.ixvitix.api.server.connection.ServerLoglevel;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.connection.ftp.impl.FtpConnectionPool;
import com.ixvitix.api.server.connection.stateful.AbstractStatefulConnection;
import com.ixvitix.api.server.connection.stateful.StatefulConnectionException;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataChannelHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataPacketToStringConverter;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.pnp.DefaultPNPTransport;
import com.ixvitix.api.server.data.client.pnp.PNPTransport;
import com.ixvitix.api.server.data.impl.DefaultDataStream;
import com.ixvitix.api.server.data.impl.DefaultDataStreamPrimer;
import com.ixvitix.api.server.encoding.DefaultEncodingManager;
import com.ixvitix.api.server.encoding.EncodingExecutor;
import com.ixvitix.api.server.encoding.EncodingManager;
import com.ixvitix.api.server.feed.ServerFeedFilter;
import com.ixvitix.api.server.feed.ServerFeedPipeline;
import com.ixvitix.api.server.feed.ServerFeedPipelineStage;
import com.ixvitix.api.server.feed.impl.DefaultFeedLogger;
import com.ixvitix.api.server.feed.impl.DefaultFeedSifter;
import com.ixvitix.api.server.feed.impl.DefaultServerFeedPipeline;
import com.ixvitix.api.server.file.DefaultFileManager;
import com.ixvitix.api.server.file.FileManager;
import com.ixvitix.api.server.input.DefaultInputManager;
import com.ixvitix.api.server.input.InputInfoWaitableTrap;
import com.ixvitix.api.server.input.InputManager;
import com.ixvitix.api.server.input.ndi.NdiManager;
import com.ixvitix.api.server.media.DefaultMediaManager;
import com.ixvitix.api.server.media.MediaManager;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageMatcher;
import com.ixvitix.api.server.message.ServerMessageTrap;
import com.ixvitix.api.server.message.ServerMessageTrapCanceledException;
import com.ixvitix.api.server.message.ServerMessageTrapTimeoutException;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;
import com.ixvitix.api.server.message.SingleServerMessageTrap;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.server.message.handler.ServerMessageHandlerDispatcher;
import com.ixvitix.api.server.message.handler.ServerMessagePipeline;
import com.ixvitix.api.server.message.handler.TrappingServerMessageHandler;
import com.ixvitix.api.server.message.parser.ServerMessageParser;
import com.ixvitix.api.server.performance.DefaultPerformanceMonitor;
import com.ixvitix.api.server.performance.PerformanceMonitor;
import com.ixvitix.api.server.schedule.DefaultPlaybackScheduleViewer;
import com.ixvitix.api.server.schedule.PlaybackScheduleViewer;
import com.ixvitix.api.server.spx.DefaultSpxManager;
import com.ixvitix.api.server.spx.SpxManager;
import com.ixvitix.api.server.text.TextStream;
import com.ixvitix.api.server.text.impl.DefaultTextStream;
import com.ixvitix.api.server.text.impl.DefaultTextStreamPrimer;
import com.ixvitix.api.server.thumbnail.DefaultThumbnailProvider;
import com.ixvitix.api.server.thumbnail.ThumbnailProvider;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.server.timebase.DefaultProviderLocateManager;
import com.ixvitix.api.server.timebase.ProviderLocateManager;
import com.ixvitix.api.server.transfer.FtpTransferExecutor;
import com.ixvitix.api.server.version.ClientInfo;
import com.ixvitix.api.task.manager.TaskManager;
import com.ixvitix.api.task.manager.impl.DefaultTaskManager;
import com.ixvitix.api.util.ObjectAccessor;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the connection and its own settings object, so getSettings hands back this same
 * instance. doConnect and doCleanup override hooks of AbstractStatefulConnection. Every other
 * public method either reads state published by those hooks or fails with
 * ClosedServerConnectionException when that state is absent.
 */
public class DefaultServerConnection extends AbstractStatefulConnection implements ServerConnection, ServerConnectionSettings {
  private static final Logger log = LoggerFactory.getLogger(DefaultServerConnection.class);

  /**
   * Fixed for the life of the object. A non-static address is re-resolved at the start of each
   * doConnect, and the host, ports and address read from it afterwards feed every socket, id
   * string and service.
   */
  private final ServerAddress serverAddress;

  /**
   * Outgoing entries are the commands sent and incoming entries are the feed received. The same
   * logger is handed to the text stream and wrapped by feedLogger, so setLogCommands and
   * setLogFeed take effect on a live connection without reconnecting.
   */
  private final DefaultCommunicationLogger<String, String> textCommunicationLogger;
  /**
   * Both directions render packets through the same DataPacketToStringConverter singleton. The
   * logger is passed to each new DefaultDataStream in doConnectDataStream.
   */
  private final DefaultCommunicationLogger<DataPacket, DataPacket> dataCommunicationLogger;

  private final ClientInfo clientInfo;

  /**
   * Set when the FUNCTIONAL stage passes. getConnectionUptime throws while it is still null, that
   * is, before the first successful connect.
   */
  private Date connectionFunctionalAt;
  /**
   * Stamped at the start of every doCleanup and cleared on each successful connect, which decides
   * whether uptime is measured to now or to the disconnect.
   */
  private Date connectionDisconnectedAt;

  /**
   * Gives loggers and managers a live view of the clock state held in
   * clockSynchronizationStateHolder. Writes go through setClockSynchronizationState, which only
   * replaces a state that already exists.
   */
  private final ObjectAccessor<ClockSynchronizationState> clockSynchronizationStateAccessor;

  /**
   * Holds the interceptors registered per ConnectionProcessStage and runs them through
   * duringConnect and duringDisconnect.
   */
  private final ServerConnectionProcess connectionProcess;

  /**
   * Feed lines from the text stream pass through feedPipeline in stage order SIFT, LOG, PROCESS.
   * The parser at PROCESS turns them into messages for messagePipeline, where trapper completes
   * any waiting traps.
   */
  private final DefaultFeedLogger feedLogger;
  private final DefaultFeedSifter feedSifter;
  private final ServerMessageParser parser;
  /**
   * Sole registry of pending message traps. Traps are added through addMessageTrap and purged in
   * doCleanupTextStream, so any waiter left over is cancelled at disconnect.
   */
  private final TrappingServerMessageHandler trapper;
  private final ServerMessagePipeline messagePipeline;
  private final ServerFeedPipeline feedPipeline;

  // settings
  private final Object settingsLock = new Object();
  /**
   * A null strategy means selectCompatibilityCheckingStrategy falls back to the default strategy's
   * singleton.
   */
  private ServerCompatibilityCheckingStrategy compatibilityCheckingStrategy;
  /**
   * May be null, because doConnect and doCleanup always wrap it in ConnectionProcessMonitorWrapper
   * before calling setStage.
   */
  private ConnectionProcessMonitor connectionProgressMonitor;
  private ServerLoglevel serverLoglevel; // both the setting and the state!
  /**
   * Read once per connect when the text primer is created, so a change only applies to the next
   * connect.
   */
  private int textSocketConnectTimeoutMs;
  /**
   * Applied to the new text stream before it initializes and, through setTextSocketTimeoutMs, to a
   * stream that is already open.
   */
  private int textSocketTimeoutMs; 
  private int dataSocketConnectTimeoutMs;
  /**
   * Upper bound for the wait_startup exchange in doInitializeTextStream.
   */
  private long maxServerStartupWaitMs;
  /**
   * Each of the three data-stream reads in a connect (server info, network info and clock state)
   * gets this full budget separately.
   */
  private long maxServerInfoWaitMs;

  // server info
  private final Object serverInfoLock = new Object();
  private ServerInfo serverInfo;
  private ServerCompatibilityDecision compatibilityDecision;
  /**
   * Atomic so that getServerTimeProvider and the accessor can read it without a lock. Writers
   * still take serverInfoLock so that the check-then-set in setClockSynchronizationState cannot
   * interleave with the reset in doCleanupServerInfo.
   */
  private final AtomicReference<ClockSynchronizationState> clockSynchronizationStateHolder = new AtomicReference<>();

  // data stream
  private final Object dataStreamLock = new Object();
  /**
   * Rebuilt on every connect from the address resolved at that time, and nulled at cleanup.
   */
  private SocketAddress dataSocketAddress;
  /**
   * Non-null only between primer creation and the hand-over to the full stream. Whichever of the
   * two is non-null at cleanup is the one that gets destroyed.
   */
  private DefaultDataStreamPrimer dataStreamPrimer;
  private DataStream dataStream;

  // text stream
  private final Object textStreamLock = new Object();
  private SocketAddress textSocketAddress;
  private DefaultTextStreamPrimer textStreamPrimer;
  private TextStream textStream;

  // services
  private final Object serviceLock = new Object();
  /**
   * The service fields below stay null until their getter is first called on a functional
   * connection. doCleanupServices swaps every one of them back to null.
   */
  private DefaultClockManager clockManager;
  private DefaultFileManager fileManager;
  private DefaultInputManager inputManager;
  private DefaultMediaManager mediaManager;
  private DatabaseCueRepositoryContextHolder cueRepositoryContextHolder; // needs separate destroy
  private CueRepository cueRepository;
  private DefaultEncodingManager encodingManager;
  private DefaultTaskManager taskManager;
  private FtpTransferExecutor ftpTransferExecutor;
  private EncodingExecutor encodingExecutor;
  private FtpConnectionPool ftpConnectionPool;
  private DefaultPerformanceMonitor performanceMonitor;
  private ThumbnailProvider thumbnailProvider;
  private PNPTransport pnpTransport;
  private NdiManager ndiManager;
  private SpxManager spxManager;
  private PlaybackScheduleViewer playbackScheduleViewer;
  private ProviderLocateManager providerLocateManager;

  /**
   * These timeouts and the logging flags below are guarded by serviceLock rather than
   * settingsLock, because their setters also forward the new value to the live service object held
   * under that same lock.
   */
  private long ftpConnectionAcquisitionTimeoutMs;
  private long clockManagerServerResponseTimeoutMs;
  private long fileManagerServerResponseTimeoutMs;
  private long mediaManagerServerResponseTimeoutMs;
  private long encodingManagerServerResponseTimeoutMs;
  private long performanceMonitorServerResponseTimeoutMs;

  private boolean logFtpActivity;
  private boolean logClockManagerActivity;
  private boolean logFileManagerActivity;
  private boolean logMediaManagerActivity;
  private boolean logEncodingManagerActivity;
  private boolean logPerformanceMonitorActivity;

  // state and flags
  private boolean functional; // false if the connection lost functionality or if the application wants to close the connection but intercepts have not yet been executed

  /**
   * getInputManager compares the server release version against this value to decide whether to
   * ask for input_info at all.
   */
  public static final VersionNumber MINIMUM_VERSION_FOR_INPUT_INFO = new VersionNumberImpl("2.3.3-beta1");
  /**
   * Upper bound for the input_info reply in getInputManager. After 1500 ms it gives up and falls
   * back to the static input list.
   */
  public static final long WAIT_FOR_INPUT_INFO_RESPONSE_MS = 1500;
  /**
   * shutdownServer uses the poweroff command only for servers at or above this release, and a
   * system shutdown command otherwise.
   */
  public static final VersionNumber MINIMUM_VERSION_FOR_SHUTDOWN_COMMAND = new VersionNumberImpl("2.4.1");
  private static final String CONNECTION_NOT_OPEN_MSG = "Connection is not open";
  private static final String CONNECTION_NOT_FUNCTIONAL_MSG = "Connection is not functional";
  private static final String NO_DATA_STREAM_MSG = "No data stream - connection is not open";
  private static final String NO_TEXT_STREAM_MSG = "No text stream - connection is not open";

  private static final String TRAP_TIMEOUT_MSG = "Timeout while waiting for wait trap";

  private static final String ACQUIRED_DATA_LOCK_MSG = "Acquired dataStreamLock";
  private static final String SERVER_INFO_FAILED_MSG = "Failed to read server info";

  public DefaultServerConnection(ServerConnectionEnv env, ServerAddress serverAddress) {
    this.serverAddress = serverAddress;
    // Reads go straight to the atomic holder. Writes go through setClockSynchronizationState, so
    // code holding the accessor cannot install a state while the connection has none.
    this.clockSynchronizationStateAccessor = new ObjectAccessor<ClockSynchronizationState>() {
      @Override
      public ClockSynchronizationState getObject() {
        return clockSynchronizationStateHolder.get();
      }

      @Override
      public void setObject(ClockSynchronizationState object) {
        setClockSynchronizationState(object);
      }
    };

    // The text logger takes no converter, because its entries are already strings.
    textCommunicationLogger = new DefaultCommunicationLogger<>(serverAddress.getHost(), serverAddress.getTextPort(), "TXT",
        clockSynchronizationStateAccessor);
    textCommunicationLogger.setOutgoingEnabled(env.isLogCommands());
    textCommunicationLogger.setIncomingEnabled(env.isLogFeed());
    dataCommunicationLogger = new DefaultCommunicationLogger<>(serverAddress.getHost(), serverAddress.getDataPort(), "DATA",
        DataPacketToStringConverter.getInstance(), DataPacketToStringConverter.getInstance(), clockSynchronizationStateAccessor);
    dataCommunicationLogger.setOutgoingEnabled(env.isLogOutgoingDataPackets());
    dataCommunicationLogger.setIncomingEnabled(env.isLogIncomingDataPackets());

    // Every setting read from env is only a starting value. The setters below can change each one
    // later while the connection is running.
    serverLoglevel = env.getServerLoglevel();
    clientInfo = env.getClientInfo();

    textSocketConnectTimeoutMs = env.getTextSocketConnectTimeoutMs();
    textSocketTimeoutMs = env.getTextSocketTimeoutMs();
    dataSocketConnectTimeoutMs = env.getDataSocketConnectTimeoutMs();
    maxServerStartupWaitMs = env.getMaxServerStartupWaitMs();
    maxServerInfoWaitMs = env.getMaxServerInfoWaitMs();
    clockManagerServerResponseTimeoutMs = env.getClockManagerServerResponseTimeoutMs();
    fileManagerServerResponseTimeoutMs = env.getFileManagerServerResponseTimeoutMs();
    mediaManagerServerResponseTimeoutMs = env.getMediaManagerServerResponseTimeoutMs();
    encodingManagerServerResponseTimeoutMs = env.getEncodingManagerServerResponseTimeoutMs();
    performanceMonitorServerResponseTimeoutMs = env.getPerformanceMonitorServerResponseTimeoutMs();
    ftpConnectionAcquisitionTimeoutMs = env.getFtpConnectionAcquisitionTimeoutMs();

    logFtpActivity = env.isLogFtpActivity();
    logClockManagerActivity = env.isLogClockManagerActivity();
    logFileManagerActivity = env.isLogFileManagerActivity();
    logMediaManagerActivity = env.isLogMediaManagerActivity();
    logEncodingManagerActivity = env.isLogEncodingManagerActivity();
    logPerformanceMonitorActivity = env.isLogPerformanceMonitorActivity();

    connectionProcess = new ServerConnectionProcess();

    feedSifter = new DefaultFeedSifter();
    feedLogger = new DefaultFeedLogger(textCommunicationLogger);
    trapper = new TrappingServerMessageHandler();
    messagePipeline = createMessagePipeline();
    parser = new ServerMessageParser(messagePipeline);
    feedPipeline = createFeedPipeline();
  }

  /**
   * Registers only the trapper, at priority 50. Handlers from addMessageHandler join the same
   * dispatcher at whatever priorities their callers choose.
   */
  private ServerMessagePipeline createMessagePipeline() {
    final ServerMessageHandlerDispatcher pipeline = new ServerMessageHandlerDispatcher();

    pipeline.addHandler(trapper, 50);

    return pipeline;
  }

  /**
   * Each filter is placed at a named stage instead of in insertion order, so filters added later
   * through addFeedFilter slot in among these three by stage.
   */
  private ServerFeedPipeline createFeedPipeline() {
    DefaultServerFeedPipeline pipeline = new DefaultServerFeedPipeline();

    pipeline.addFilter(feedSifter, ServerFeedPipelineStage.SIFT);
    pipeline.addFilter(feedLogger, ServerFeedPipelineStage.LOG);
    pipeline.addFilter(parser, ServerFeedPipelineStage.PROCESS);

    return pipeline;
  }

  @Override
  public ServerAddress getServerAddress() {
    return serverAddress;
  }

  @Override
  public ServerConnectionSettings getSettings() {
    return this;
  }

  @Override
  public ClientInfo getClientInfo() {
    return clientInfo;
  }

  /**
   * When connected, the result is now minus the functional time. After a disconnect it is the
   * disconnect time minus the functional time. For example, functional at 12:00:00.000 and cleaned
   * up at 12:05:00.000 gives 300000 ms. It throws only while no connect has ever reached
   * FUNCTIONAL.
   */
  @Override
  public long getConnectionUptime() {
    if (connectionFunctionalAt == null) throw new ServerConnectionException("No connection");
    if (connectionDisconnectedAt == null) return (new Date()).getTime() - connectionFunctionalAt.getTime();
    else return connectionDisconnectedAt.getTime() - connectionFunctionalAt.getTime();
  }

  @Override
  public ConnectionProcessMonitor getConnectionProgressMonitor() {
    synchronized (settingsLock) {
      return connectionProgressMonitor;
    }
  }

  @Override
  public void setConnectionProgressMonitor(ConnectionProcessMonitor connectionProgressMonitor) {
    synchronized (settingsLock) {
      this.connectionProgressMonitor = connectionProgressMonitor;
    }
  }

  @Override
  public ServerCompatibilityCheckingStrategy getCompatibilityCheckingStrategy() {
    synchronized (settingsLock) {
      return compatibilityCheckingStrategy;
    }
  }

  @Override
  public void setCompatibilityCheckingStrategy(ServerCompatibilityCheckingStrategy compatibilityCheckingStrategy) {
    synchronized (settingsLock) {
      this.compatibilityCheckingStrategy = compatibilityCheckingStrategy;
    }
  }

  @Override
  public int getTextSocketConnectTimeoutMs() {
    synchronized (settingsLock) {
      return textSocketConnectTimeoutMs;
    }
  }

  @Override
  public void setTextSocketConnectTimeoutMs(int textSocketConnectTimeoutMs) {
    synchronized (settingsLock) {
      this.textSocketConnectTimeoutMs = textSocketConnectTimeoutMs;
    }
  }

  @Override
  public int getTextSocketTimeoutMs() {
    synchronized (settingsLock) {
      return textSocketTimeoutMs;
    }
  }

  /**
   * When the value changes, it is stored under settingsLock and then pushed to the open text
   * stream. The stream reference is taken under textStreamLock, and the push happens after both
   * locks are released. Setting the same value again does nothing, and with no open stream the
   * value only waits for the next connect.
   */
  @Override
  public void setTextSocketTimeoutMs(int textSocketTimeoutMs) {
    final boolean changed;
    synchronized (settingsLock) {
      changed = (this.textSocketTimeoutMs != textSocketTimeoutMs);
      if (changed) this.textSocketTimeoutMs = textSocketTimeoutMs;
    }
    if (changed) {
      final TextStream textStreamToConfigure;
      synchronized (textStreamLock) {
        textStreamToConfigure = textStream;
      }
      if (textStreamToConfigure != null) textStreamToConfigure.setSocketTimeoutMs(textSocketTimeoutMs);
    }
  }

  @Override
  public int getDataSocketConnectTimeoutMs() {
    synchronized (settingsLock) {
      return dataSocketConnectTimeoutMs;
    }
  }

  @Override
  public void setDataSocketConnectTimeoutMs(int dataSocketConnectTimeoutMs) {
    synchronized (settingsLock) {
      this.dataSocketConnectTimeoutMs = dataSocketConnectTimeoutMs;
    }
  }

  @Override
  public long getMaxServerStartupWaitMs() {
    synchronized (settingsLock) {
      return maxServerStartupWaitMs;
    }
  }

  @Override
  public void setMaxServerStartupWaitMs(long maxServerStartupWaitMs) {
    synchronized (settingsLock) {
      this.maxServerStartupWaitMs = maxServerStartupWaitMs;
    }
  }

  @Override
  public long getMaxServerInfoWaitMs() {
    synchronized (settingsLock) {
      return maxServerInfoWaitMs;
    }
  }

  @Override
  public void setMaxServerInfoWaitMs(long maxServerInfoWaitMs) {
    synchronized (settingsLock) {
      this.maxServerInfoWaitMs = maxServerInfoWaitMs;
    }
  }

  @Override
  public long getClockManagerServerResponseTimeoutMs() {
    synchronized (serviceLock) {
      return clockManagerServerResponseTimeoutMs;
    }
  }

  @Override
  public void setClockManagerServerResponseTimeoutMs(long clockManagerServerResponseTimeoutMs) {
    synchronized (serviceLock) {
      this.clockManagerServerResponseTimeoutMs = clockManagerServerResponseTimeoutMs;
      if (clockManager != null) clockManager.setServerResponseTimeoutMs(clockManagerServerResponseTimeoutMs);
    }
  }

  @Override
  public long getFileManagerServerResponseTimeoutMs() {
    synchronized (serviceLock) {
      return fileManagerServerResponseTimeoutMs;
    }
  }

  @Override
  public void setFileManagerServerResponseTimeoutMs(long fileManagerServerResponseTimeoutMs) {
    synchronized (serviceLock) {
      this.fileManagerServerResponseTimeoutMs = fileManagerServerResponseTimeoutMs;
      if (fileManager != null) fileManager.setServerResponseTimeoutMs(fileManagerServerResponseTimeoutMs);
    }
  }

  @Override
  public long getMediaManagerServerResponseTimeoutMs() {
    synchronized (serviceLock) {
      return mediaManagerServerResponseTimeoutMs;
    }
  }

  @Override
  public void setMediaManagerServerResponseTimeoutMs(long mediaManagerServerResponseTimeoutMs) {
    synchronized (serviceLock) {
      this.mediaManagerServerResponseTimeoutMs = mediaManagerServerResponseTimeoutMs;
      if (mediaManager != null) mediaManager.setServerResponseTimeoutMs(mediaManagerServerResponseTimeoutMs);
    }
  }

  @Override
  public long getEncodingManagerServerResponseTimeoutMs() {
    synchronized (serviceLock) {
      return encodingManagerServerResponseTimeoutMs;
    }
  }

  @Override
  public void setEncodingManagerServerResponseTimeoutMs(long encodingManagerServerResponseTimeoutMs) {
    synchronized (serviceLock) {
      this.encodingManagerServerResponseTimeoutMs = encodingManagerServerResponseTimeoutMs;
      if (encodingManager != null) encodingManager.setServerResponseTimeoutMs(encodingManagerServerResponseTimeoutMs);
    }
  }

  @Override
  public long getPerformanceMonitorServerResponseTimeoutMs() {
    synchronized (serviceLock) {
      return performanceMonitorServerResponseTimeoutMs;
    }
  }

  @Override
  public void setPerformanceMonitorServerResponseTimeoutMs(long performanceMonitorServerResponseTimeoutMs) {
    synchronized (serviceLock) {
      this.performanceMonitorServerResponseTimeoutMs = performanceMonitorServerResponseTimeoutMs;
      if (performanceMonitor != null) performanceMonitor.setServerResponseTimeoutMs(performanceMonitorServerResponseTimeoutMs);
    }
  }

  @Override
  public long getFtpConnectionAcquisitionTimeoutMs() {
    synchronized (serviceLock) {
      return ftpConnectionAcquisitionTimeoutMs;
    }
  }

  @Override
  public void setFtpConnectionAcquisitionTimeoutMs(long ftpConnectionAcquisitionTimeoutMs) {
    synchronized (serviceLock) {
      this.ftpConnectionAcquisitionTimeoutMs = ftpConnectionAcquisitionTimeoutMs;
      if (ftpConnectionPool != null) ftpConnectionPool.setConnectionAcqusitionTimeoutMs(ftpConnectionAcquisitionTimeoutMs);
    }
  }

  @Override
  public ServerLoglevel getServerLoglevel() {
    synchronized (settingsLock) {
      return serverLoglevel;
    }
  }

  /**
   * Null is rejected at once. The stream reference is taken first, under textStreamLock, so that
   * textStreamLock is never taken while settingsLock is held. An unchanged level returns before
   * any command is sent. The new level is stored before the push, so if sending fails the field
   * already holds the new level.
   */
  @Override
  public void setServerLoglevel(ServerLoglevel serverLoglevel) {
    if (serverLoglevel == null) throw new IllegalArgumentException("Null server loglevel");
    final TextStream currentStream;
    synchronized (textStreamLock) {
      currentStream = textStream; // for later
    }
    synchronized (settingsLock) {
      if (this.serverLoglevel.equals(serverLoglevel)) return; // up to date
      this.serverLoglevel = serverLoglevel;
      if (currentStream != null) pushServerLoglevel(currentStream, serverLoglevel); // try to push
    }
  }

  /**
   * Used by doInitializeTextStream right after the text stream opens. It does nothing when no text
   * stream exists.
   */
  private void pushServerLoglevel(final ServerLoglevel serverLoglevel) {
    final TextStream currentStream;
    synchronized (textStreamLock) {
      currentStream = textStream;
    }
    if (currentStream != null) pushServerLoglevel(currentStream, serverLoglevel);
  }

  /**
   * Sends the loglevel command with a zero wait and failure response THROW, without interruption.
   * An InterruptedException from the stream becomes UnexpectedInterruptError, so callers need not
   * declare it.
   */
  private void pushServerLoglevel(final TextStream stream, final ServerLoglevel serverLoglevel) {
    final String command = "loglevel " + serverLoglevel.getCommandText();
    try {
      stream.sendCommand(command, 0, false, OnFailureResponse.THROW, OnFailureAction.NOTHING);
      return;
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  /**
   * The four packet and command logging flags below live in the loggers themselves, so they need
   * no lock here and take effect immediately on open streams.
   */
  @Override
  public boolean isLogCommands() {
    return textCommunicationLogger.isOutgoingEnabled();
  }

  @Override
  public void setLogCommands(boolean logCommands) {
    textCommunicationLogger.setOutgoingEnabled(logCommands);
  }

  @Override
  public boolean isLogFeed() {
    return textCommunicationLogger.isIncomingEnabled();
  }

  @Override
  public void setLogFeed(boolean logFeed) {
    textCommunicationLogger.setIncomingEnabled(logFeed);
  }

  @Override
  public boolean isLogOutgoingDataPackets() {
    return dataCommunicationLogger.isOutgoingEnabled();
  }

  @Override
  public void setLogOutgoingDataPackets(boolean logOutgoingDataPackets) {
    dataCommunicationLogger.setOutgoingEnabled(logOutgoingDataPackets);
  }

  @Override
  public boolean isLogIncomingDataPackets() {
    return dataCommunicationLogger.isIncomingEnabled();
  }

  @Override
  public void setLogIncomingDataPackets(boolean logIncomingDataPackets) {
    dataCommunicationLogger.setIncomingEnabled(logIncomingDataPackets);
  }

  @Override
  public boolean isLogFtpActivity() {
    synchronized (serviceLock) {
      return logFtpActivity;
    }
  }

  /**
   * Stored for future pools and applied to the live pool, if there is one, while serviceLock is
   * held.
   */
  @Override
  public void setLogFtpActivity(boolean logFtpActivity) {
    synchronized (serviceLock) {
      this.logFtpActivity = logFtpActivity;
      if (ftpConnectionPool != null) ftpConnectionPool.setAuditLogging(logFtpActivity);
    }
  }

  @Override
  public boolean isLogClockManagerActivity() {
    synchronized (serviceLock) {
      return logClockManagerActivity;
    }
  }

  @Override
  public void setLogClockManagerActivity(boolean logClockManagerActivity) {
    synchronized (serviceLock) {
      this.logClockManagerActivity = logClockManagerActivity;
      if (clockManager != null) clockManager.setLogActivity(logClockManagerActivity);
    }
  }

  @Override
  public boolean isLogFileManagerActivity() {
    synchronized (serviceLock) {
      return logFileManagerActivity;
    }
  }

  @Override
  public void setLogFileManagerActivity(boolean logFileManagerActivity) {
    synchronized (serviceLock) {
      this.logFileManagerActivity = logFileManagerActivity;
      if (fileManager != null) fileManager.setLogActivity(logFileManagerActivity);
    }
  }

  @Override
  public boolean isLogMediaManagerActivity() {
    synchronized (serviceLock) {
      return logMediaManagerActivity;
    }
  }

  @Override
  public void setLogMediaManagerActivity(boolean logMediaManagerActivity) {
    synchronized (serviceLock) {
      this.logMediaManagerActivity = logMediaManagerActivity;
      if (mediaManager != null) mediaManager.setLogActivity(logMediaManagerActivity);
    }
  }

  @Override
  public boolean isLogEncodingManagerActivity() {
    synchronized (serviceLock) {
      return logEncodingManagerActivity;
    }
  }

  @Override
  public void setLogEncodingManagerActivity(boolean logEncodingManagerActivity) {
    synchronized (serviceLock) {
      this.logEncodingManagerActivity = logEncodingManagerActivity;
      if (encodingManager != null) encodingManager.setLogActivity(logEncodingManagerActivity);
    }
  }

  @Override
  public boolean isLogPerformanceMonitorActivity() {
    synchronized (serviceLock) {
      return logPerformanceMonitorActivity;
    }
  }

  @Override
  public void setLogPerformanceMonitorActivity(boolean logPerformanceMonitorActivity) {
    synchronized (serviceLock) {
      this.logPerformanceMonitorActivity = logPerformanceMonitorActivity;
      if (performanceMonitor != null) performanceMonitor.setLogActivity(logPerformanceMonitorActivity);
    }
  }

  /**
   * Non-null only from the point doReadServerInfo publishes it until doCleanupServerInfo clears
   * it. So interceptors from INFO_AVAILABLE onward can read it, and DATA_CONNECTED interceptors
   * cannot.
   */
  @Override
  public ServerInfo getServerInfo() {
    synchronized (serverInfoLock) {
      if (serverInfo == null) throw new ClosedServerConnectionException("No server info - connection is not open");
      return serverInfo;
    }
  }

  /**
   * Published only when the strategy returns CONTINUE, and cleared in
   * doCleanupCompatibilityDecision before the server info is cleared.
   */
  @Override
  public ServerCompatibilityDecision getCompatibilityDecision() {
    synchronized (serverInfoLock) {
      if (compatibilityDecision == null) throw new ClosedServerConnectionException("No compatibility decision - connection is not open");
      return compatibilityDecision;
    }
  }

  /**
   * The clock state object itself serves as the time provider. It is read from the atomic holder
   * without a lock.
   */
  @Override
  public ServerTimeProvider getServerTimeProvider() {
    final ClockSynchronizationState clockSynchronizationState = clockSynchronizationStateHolder.get();
    if (clockSynchronizationState == null) throw new ClosedServerConnectionException("No clock synchronization state - connection is not open");
    return clockSynchronizationState;
  }

  /**
   * Replaces a state but never creates one: the first state is installed only by
   * doReadServerClock, which writes the holder directly. Because the null check and the set both
   * happen under serverInfoLock, a call cannot bring back a state that doCleanupServerInfo has
   * already cleared; it throws instead.
   */
  private void setClockSynchronizationState(ClockSynchronizationState clockSynchronizationState) {
    if (clockSynchronizationState == null) throw new IllegalArgumentException("Null state");
    synchronized (serverInfoLock) {
      final ClockSynchronizationState currentClockSynchronizationState = clockSynchronizationStateHolder.get();
      if (currentClockSynchronizationState == null) throw new ClosedServerConnectionException("No clock synchronization state - connection is not open");
      clockSynchronizationStateHolder.set(clockSynchronizationState);
    }
  }

  /**
   * Unlike most methods here, this one and getClientId call into the stream while still holding
   * textStreamLock.
   */
  @Override
  public InetSocketAddress getClientSocketAddress() {
    synchronized (textStreamLock) {
      if (textStream == null) throw new ClosedServerConnectionException(CONNECTION_NOT_OPEN_MSG);
      return textStream.getClientSocketAddress();
    }
  }

  @Override
  public String getClientId() {
    synchronized (textStreamLock) {
      if (textStream == null) throw new ClosedServerConnectionException(CONNECTION_NOT_OPEN_MSG);
      return textStream.getClientId();
    }
  }

  /**
   * Becomes true in doConnect just before the FUNCTIONAL interceptors run, so those interceptors
   * can already fetch services. It goes false in invalidate and at the start of doCleanupServices.
   */
  @Override
  public boolean isFunctional() {
    synchronized (serviceLock) {
      return functional;
    }
  }

  /**
   * The flag is cleared before the superclass invalidates, so service getters start refusing
   * before that call runs.
   */
  @Override
  public void invalidate() {
    synchronized (serviceLock) {
      functional = false;
    }
    super.invalidate();
  }

  /**
   * Never creates anything and does not check the functional flag, so it returns null until
   * getTaskManager has run on this connection.
   */
  @Override
  public TaskManager peekTaskManager() {
    synchronized (serviceLock) {
      return taskManager;
    }
  }

  /**
   * On first call it builds the task manager and two executors named after the server address,
   * starts each executor, adds both to the manager and then starts the manager, all under
   * serviceLock. A concurrent caller therefore waits and then receives the same instance.
   */
  @Override
  public TaskManager getTaskManager() {
    final String serverId;
    final FtpTransferExecutor ftpTransferExecutorToStart;
    final EncodingExecutor encodingExecutorToStart;
    final DefaultTaskManager taskManagerToStart;
    synchronized (serviceLock) {
      // Calling isFunctional here takes serviceLock again, which Java monitors allow because they
      // are reentrant.
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (taskManager == null) {
        log.debug("Initializing task manager on thread [{}]", Thread.currentThread());
        serverId = serverAddress.toString();
        taskManagerToStart = new DefaultTaskManager("TaskManager[" + serverId + "]");
        taskManager = taskManagerToStart;
        log.debug("Initializing ftp transfer executor");
        ftpTransferExecutorToStart = new FtpTransferExecutor("FtpTransferExecutor[" + serverId + "]");
        ftpTransferExecutor = ftpTransferExecutorToStart;
        ftpTransferExecutor.start();
        log.debug("Initialized ftp transfer executor [{}]", ftpTransferExecutorToStart);
        log.debug("Initializing encoding executor");
        encodingExecutorToStart = new EncodingExecutor("EncodingExecutor[" + serverId + "]");
        encodingExecutor = encodingExecutorToStart;
        encodingExecutor.start();
        log.debug("Initialized encoding executor [{}]", encodingExecutorToStart);
        taskManager.addExecutor(ftpTransferExecutor);
        taskManager.addExecutor(encodingExecutor);
        taskManager.start();
        log.debug("Initialized task manager [{}]", taskManager);
      } 

      return taskManager;
    }
  }

  /**
   * Takes the data stream and server info snapshots under their own locks, each released before
   * serviceLock is taken, so these locks are never nested here. Both must be present along with
   * the functional flag. The id is host:dataPort, for example "srv1" with data port 5250 gives
   * "srv1:5250".
   */
  @Override
  public ClockManager getClockManager() {
    final DataStream currentStream;
    final ServerInfo currentServerInfo;
    synchronized (dataStreamLock) {
      currentStream = dataStream;
    }
    synchronized (serverInfoLock) {
      currentServerInfo = serverInfo;
    }
    synchronized (serviceLock) {
      if (!isFunctional() || currentStream == null || currentServerInfo == null) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (clockManager == null) {
        log.debug("Initializing clock manager on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost() + ":" + serverAddress.getDataPort();
        clockManager = new DefaultClockManager(serverId, currentStream, this, clockSynchronizationStateAccessor);
        // Timeout and logging are applied before initialize, so the manager starts with the
        // connection's current settings.
        clockManager.setServerResponseTimeoutMs(clockManagerServerResponseTimeoutMs);
        clockManager.setLogActivity(logClockManagerActivity);
        clockManager.initialize();
        log.debug("Initialized clock manager [{}]", clockManager);
      }
      return clockManager;
    }
  }

  /**
   * Follows the same pattern as getClockManager but does not require server info. Only the
   * functional flag and a non-null data stream are checked.
   */
  @Override
  public FileManager getFileManager() {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      currentStream = dataStream;
    }
    synchronized (serviceLock) {
      if (!isFunctional() || currentStream == null) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (fileManager == null) {
        log.debug("Initializing file manager on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost() + ":" + serverAddress.getDataPort();
        fileManager = new DefaultFileManager(serverId, currentStream, this, clockSynchronizationStateAccessor);
        fileManager.setServerResponseTimeoutMs(fileManagerServerResponseTimeoutMs);
        fileManager.setLogActivity(logFileManagerActivity);
        fileManager.initialize();
        log.debug("Initialized file manager [{}]", fileManager);
      }
      return fileManager;
    }
  }

  /**
   * Runs entirely under serviceLock, including getServerInfo, the trap registration and command
   * send on the text stream, and a wait of up to 1500 ms. Other service getters block until it
   * finishes. A null release version is treated as new enough to try.
   */
  @Override
  public InputManager getInputManager() {
    synchronized (serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (inputManager == null) {
        log.debug("Initializing input manager on thread [{}]", Thread.currentThread());
        VersionNumber serverReleaseVersion = getServerInfo().getServerReleaseVersion();
        boolean tryInputInfo;
        if (serverReleaseVersion == null) tryInputInfo = true;
        else tryInputInfo = serverReleaseVersion.isAtLeast(MINIMUM_VERSION_FOR_INPUT_INFO);
        if (tryInputInfo) {
          // The trap is registered before the command is sent, so a reply arriving immediately is
          // still caught.
          InputInfoWaitableTrap inputTrap = new InputInfoWaitableTrap();
          addMessageTrap(inputTrap);
          sendCommand("input_info");
          log.debug("Waiting input trap to finish on thread [{}]", Thread.currentThread());
          // A soft wait returns without throwing when time runs out. isSatisfied then picks
          // between the XML-driven input list and the static list.
          inputTrap.softWaitUntilSatisfied(WAIT_FOR_INPUT_INFO_RESPONSE_MS);
          if (inputTrap.isSatisfied()) {
            inputManager = new DefaultInputManager(inputTrap.getInputInfoXmlString());
          } else {
            log.warn("Server did not return input_info xml, using static list of inputs");
            inputManager = new DefaultInputManager();
          }  
        } else {
          log.warn("Server is too old version to return input_info xml, using static list of inputs");
          inputManager = new DefaultInputManager();
        }
        inputManager.initialize();
        log.debug("Initialized input manager [{}]", inputManager);
      }
      return inputManager;
    }
  }

  @Override
  public MediaManager getMediaManager() {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      currentStream = dataStream;
    }
    synchronized (serviceLock) {
      if (!isFunctional() || currentStream == null) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (mediaManager == null) {
        log.debug("Initializing media manager on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost() + ":" + serverAddress.getDataPort();
        mediaManager = new DefaultMediaManager(serverId, this, currentStream, this, clockSynchronizationStateAccessor);
        mediaManager.setServerResponseTimeoutMs(mediaManagerServerResponseTimeoutMs);
        mediaManager.setLogActivity(logMediaManagerActivity);
        mediaManager.initialize();
        log.debug("Initialized media manager [{}]", mediaManager);
      }
      return mediaManager;
    }
  }

  /**
   * Builds a JDBC configuration map that points at a database on the server's host. The context
   * holder owns the repository it returns. That is why doCleanupServices destroys the holder and
   * only nulls the repository. The id uses the host alone, with no port.
   */
  public CueRepository getCueRepository() {
    synchronized (serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (cueRepository == null) {
        log.debug("Initializing cue repository on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost();
        final String name = "CueRepository[" + serverId + "]";
        final Map<String, Object> dbConfigMap = new HashMap<>();
        dbConfigMap.put("jdbcDriver", "org.postgresql.Driver");
        dbConfigMap.put("jdbcUrl", "jdbc:postgresql://" + serverId + ":5432/ixvitix_db");
        dbConfigMap.put("user", "picmedia");
        dbConfigMap.put("password", "PASSWORD_PLACEHOLDER");
        cueRepositoryContextHolder = new DatabaseCueRepositoryContextHolder(name, dbConfigMap);
        cueRepository = cueRepositoryContextHolder.getCueRepository();
        log.debug("Initialized cue repository [{}], ctx holder [{}]", cueRepository, cueRepositoryContextHolder);
      }
      return cueRepository;
    }
  }

  @Override
  public EncodingManager getEncodingManager() {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      currentStream = dataStream;
    }
    synchronized (serviceLock) {
      if (!isFunctional() || currentStream == null) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (encodingManager == null) {
        log.debug("Initializing encoding manager on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost() + ":" + serverAddress.getDataPort();
        encodingManager = new DefaultEncodingManager(serverId, currentStream, this, clockSynchronizationStateAccessor);
        encodingManager.setServerResponseTimeoutMs(encodingManagerServerResponseTimeoutMs);
        encodingManager.setLogActivity(logEncodingManagerActivity);
        encodingManager.initialize();
        log.debug("Initialized encoding manager [{}]", encodingManager);
      }
      return encodingManager;
    }
  }

  /**
   * The pool is pointed at the server's IP. The acquisition timeout and audit logging are set
   * before start, so the first connections it opens already use them.
   */
  @Override
  public FtpConnectionSource getFtpConnectionSource() {
    synchronized (serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (ftpConnectionPool == null) {
        log.debug("Initializing ftp connection pool on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost();
        ftpConnectionPool = new FtpConnectionPool("FtpPool[" + serverId + "]", serverAddress.getIp(), "picmedia", "PASSWORD_PLACEHOLDER", 
               clockSynchronizationStateAccessor, 3);
        ftpConnectionPool.setConnectionAcqusitionTimeoutMs(ftpConnectionAcquisitionTimeoutMs);
        ftpConnectionPool.setAuditLogging(logFtpActivity);
        ftpConnectionPool.start();
        log.debug("Initialized ftp connection pool [{}]", ftpConnectionPool);
      }
      return ftpConnectionPool;
    }
  }

  /**
   * Follows the same snapshot-then-create pattern as the other data-stream services, with its own
   * response timeout and logging flag.
   */
  @Override
  public PerformanceMonitor getPerformanceMonitor() {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      currentStream = dataStream;
    }
    synchronized (serviceLock) {
      if (!isFunctional() || currentStream == null) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (performanceMonitor == null) {
        log.debug("Initializing performance monitor on thread [{}]", Thread.currentThread());
        final String serverId = serverAddress.getHost() + ":" + serverAddress.getDataPort();
        performanceMonitor = new DefaultPerformanceMonitor(serverId, currentStream, this, clockSynchronizationStateAccessor);
        performanceMonitor.setServerResponseTimeoutMs(performanceMonitorServerResponseTimeoutMs);
        performanceMonitor.setLogActivity(logPerformanceMonitorActivity);
        performanceMonitor.initialize();
        log.debug("Initialized performance monitor [{}]", performanceMonitor);
      }
      return performanceMonitor;
    }
  }

  /**
   * Receives this connection rather than a stream, so it reaches the server through the
   * connection's public methods.
   */
  @Override
  public ThumbnailProvider getThumbnailProvider() {
    synchronized(serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (thumbnailProvider == null) {
        log.debug("Initializing thumbnail provider on thread [{}]", Thread.currentThread());
        thumbnailProvider = new DefaultThumbnailProvider(this);
        thumbnailProvider.initialize();
        log.debug("Initialized thumbnail provider on thread [{}]", thumbnailProvider);
      }
      return thumbnailProvider; 
    }
  }

  /**
   * The data stream snapshot is taken before serviceLock. Only the functional flag is checked
   * before the transport is built from that snapshot.
   */
  @Override
  public PNPTransport getPNPTransport() {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      currentStream = dataStream;
    }
    synchronized(serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (pnpTransport == null) {
        log.debug("Initializing PNPTransport on thread [{}]", Thread.currentThread());
        pnpTransport = new DefaultPNPTransport(currentStream, this);
        pnpTransport.initialize();
        log.debug("Initialized PNPTransport on thread [{}]", Thread.currentThread());
      }      
  
      return pnpTransport;
    }
  }
  
  @Override
  public NdiManager getNdiManager() {
    synchronized (serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (ndiManager == null) {
        log.debug("Initializing NDI Manager on thread [{}]", Thread.currentThread());
        ndiManager = new NdiManager(this);
        ndiManager.initialize();
        log.debug("Initialized NDI Manager on thread [{}]", Thread.currentThread());
      }
      return ndiManager;
    }    
  }

  @Override
  public SpxManager getSpxManager() {
    synchronized(serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (spxManager == null) {
        log.debug("Initializing SPX Manager on thread [{}]", Thread.currentThread());
        // Built from the server address alone, so it does not depend on either stream.
        spxManager = new DefaultSpxManager(serverAddress);
        spxManager.initialize();
        log.debug("Initialized SPX Manager on thread [{}]", Thread.currentThread());
      }
      return spxManager;
    }
  }

  @Override
  public ProviderLocateManager getProviderLocateManager() {
    synchronized(serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (providerLocateManager == null) {
        log.debug("Initializing provider locate manager on thread [{}]", Thread.currentThread());
        providerLocateManager = new DefaultProviderLocateManager(this);
        providerLocateManager.initialize();
        log.debug("Initialized provider locate manager on thread [{}]", Thread.currentThread());
      }
      return providerLocateManager;
    }    
  }

  @Override
  public PlaybackScheduleViewer getPlaybackScheduleViewer() {
    synchronized(serviceLock) {
      if (!isFunctional()) throw new ClosedServerConnectionException(CONNECTION_NOT_FUNCTIONAL_MSG);
      if (playbackScheduleViewer == null) {
        log.debug("Initializing Playback schedule viewer on thread [{}]", Thread.currentThread());
        playbackScheduleViewer = new DefaultPlaybackScheduleViewer(this);
        playbackScheduleViewer.initialize();
        log.debug("Initialized Playback schedule viewer  on thread [{}]", Thread.currentThread());
      }
      return playbackScheduleViewer;
    }
  }

  /**
   * Throws when there is no data stream. The channel is created on the snapshot after releasing
   * dataStreamLock, so slow channel setup does not block other users of the lock.
   */
  protected DataChannel createDataChannel(ServiceType serviceType, DataChannelHandler handler) {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      if (dataStream == null) throw new ClosedServerConnectionException(NO_DATA_STREAM_MSG);
      currentStream = dataStream;
    }
    return currentStream.createChannel(serviceType, handler);
  }

  /**
   * Uses the same snapshot pattern as createDataChannel. Deleting a channel also requires an open
   * data stream.
   */
  protected void deleteDataChannel(long channelId) {
    final DataStream currentStream;
    synchronized (dataStreamLock) {
      if (dataStream == null) throw new ClosedServerConnectionException(NO_DATA_STREAM_MSG);
      currentStream = dataStream;
    }
    currentStream.deleteChannel(channelId);
  }

  /**
   * Passes -1 as the wait, failure response THROW and action NOTHING to the four-argument form.
   */
  @Override
  public void sendCommand(String command) {
    sendCommand(command, -1, OnFailureResponse.THROW, OnFailureAction.NOTHING);
  }

  @Override
  public void sendCommand(ServerCommand command, Object... parameters) {
      // The command writes its parameters into the builder, and the finished string goes out
      // through the single-argument sendCommand.
      StringBuilder builder = new StringBuilder(command.getExpectedLength()); // note, we can use the expected length as an
      // estimate
      command.append(builder, parameters);
      String finishedCommand = builder.toString();
      sendCommand(finishedCommand);
  }

  /**
   * A waitMs of 0 is mapped to -1, so 0 and -1 behave the same here. For example, 0 is sent as -1
   * while 500 is passed through unchanged.
   */
  @Override
  public void sendCommand(String command, long waitMs) {
    sendCommand(command, (waitMs != 0)?waitMs:-1, OnFailureResponse.THROW, OnFailureAction.NOTHING);
  }

  @Override
  public void sendCommandInterruptibly(String command, long waitMs) throws InterruptedException {
    sendCommandInterruptibly(command, (waitMs != 0)?waitMs:-1, OnFailureResponse.THROW, OnFailureAction.NOTHING);
  }

  /**
   * Unlike the other shortcuts, this one passes a real 0 wait and failure response RETURN. It
   * hands back the stream's boolean instead of relying on an exception.
   */
  @Override
  public boolean sendCommandNoWait(String command) {
    return sendCommand(command, 0, OnFailureResponse.RETURN, OnFailureAction.NOTHING);
  }

  /**
   * The stream reference is copied under textStreamLock and the send runs after the lock is
   * released, so a slow send does not block other users of the lock. A stream closed concurrently
   * is still the one used. An interrupt becomes UnexpectedInterruptError.
   */
  @Override
  public boolean sendCommand(String command, long waitMs, OnFailureResponse response, OnFailureAction action) {
    final TextStream currentStream;
    synchronized (textStreamLock) {
      if (textStream == null) throw new ClosedServerConnectionException(NO_TEXT_STREAM_MSG);
      currentStream = textStream; // local reference to be used later
    }
    try {
      return currentStream.sendCommand(command, waitMs, false, response, action);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  /**
   * Identical to the method above except that it passes true for interruptible and lets
   * InterruptedException propagate to the caller.
   */
  @Override
  public boolean sendCommandInterruptibly(String command, long waitMs, OnFailureResponse response, OnFailureAction action) throws InterruptedException {
    final TextStream currentStream;
    synchronized (textStreamLock) {
      if (textStream == null) throw new ClosedServerConnectionException(NO_TEXT_STREAM_MSG);
      currentStream = textStream; // local reference to be used later
    }

    return currentStream.sendCommand(command, waitMs, true, response, action);
  }

  /**
   * Passes a wait of 0 directly to the trap, with no mapping to -1 as in sendCommand.
   */
  @Override
  public ServerMessage waitMessage(ServerMessageMatcher matcher) {
    return waitMessage(matcher, 0);
  }

  /**
   * Registers the trap before waiting. After a result arrives the local reference is cleared, so
   * the finally block removes the trap only when the wait ended in an exception. A cancelled trap,
   * as happens when cleanup purges the trapper, becomes ClosedServerConnectionException, and a
   * timeout becomes ServerConnectionTimeoutException.
   */
  @Override
  public ServerMessage waitMessage(ServerMessageMatcher matcher, long waitMs) {
    SingleServerMessageTrap trap = new SingleServerMessageTrap(matcher);
    addMessageTrap(trap);
    try {
      ServerMessage result = trap.waitMessage(waitMs);
      trap = null;
      return result;
    } catch (ServerMessageTrapCanceledException ex) {
      throw new ClosedServerConnectionException(CONNECTION_NOT_OPEN_MSG, ex);
    } catch (ServerMessageTrapTimeoutException ex) {
      throw new ServerConnectionTimeoutException(TRAP_TIMEOUT_MSG, ex);
    } finally {
      if (trap != null) {
        removeMessageTrap(trap);
      }
    }
  }

  /**
   * Same trap handling as waitMessage, but the wait can be interrupted, and InterruptedException
   * also leads to the trap being removed in finally.
   */
  @Override
  public ServerMessage waitMessageInterruptibly(ServerMessageMatcher matcher, long waitMs) throws InterruptedException {
    SingleServerMessageTrap trap = new SingleServerMessageTrap(matcher);
    addMessageTrap(trap);
    try {
      ServerMessage result =  trap.waitMessageInterruptibly(waitMs);
      trap = null;
      return result;
    } catch (ServerMessageTrapCanceledException ex) {
      throw new ClosedServerConnectionException(CONNECTION_NOT_OPEN_MSG, ex);
    } catch (ServerMessageTrapTimeoutException ex) {
      throw new ServerConnectionTimeoutException(TRAP_TIMEOUT_MSG, ex);
    } finally {
      if (trap != null) {
        removeMessageTrap(trap);
      }
    }
  }

  /**
   * The trap is added before the command is sent so a fast reply cannot be missed. A positive
   * waitMs is one budget shared by the send and the wait. For example, with 2000 ms, a send that
   * takes 300 ms leaves 1700 ms for the trap. With zero or a negative value, both the send and the
   * wait use -1.
   */
  @Override
  public ServerMessage waitResponse(String command, ServerMessageMatcher matcher, long waitMs) {
    SingleServerMessageTrap trap = new SingleServerMessageTrap(matcher);
    addMessageTrap(trap);
    try {
      ServerMessage result;
      if (waitMs > 0) {
        StopWatch sw = new StopWatch();
        sw.start();
        sendCommand(command, waitMs, OnFailureResponse.THROW, OnFailureAction.NOTHING);
        long remaining = waitMs - sw.getTime();
        // If the send used up the whole budget, this throws without waiting. The finally block
        // still removes the trap.
        if (remaining <= 0) throw new ServerConnectionTimeoutException("Timeout after command sent");
        result =  trap.waitMessage(remaining);
      } else {
        sendCommand(command, -1, OnFailureResponse.THROW, OnFailureAction.NOTHING);
        result =  trap.waitMessage(-1);
      }
      trap = null;
      return result;
    } catch (ServerMessageTrapCanceledException ex) {
      throw new ClosedServerConnectionException(CONNECTION_NOT_OPEN_MSG, ex);
    } catch (ServerMessageTrapTimeoutException ex) {
      throw new ServerConnectionTimeoutException(TRAP_TIMEOUT_MSG, ex);
    } finally {
      if (trap != null) {
        removeMessageTrap(trap);
      }
    }
  }

  /**
   * Same budget split as waitResponse, using the interruptible send and wait.
   * doInitializeTextStream relies on it so that an interrupt during startup wait aborts the
   * connect.
   */
  @Override
  public ServerMessage waitResponseInterruptibly(String command, ServerMessageMatcher matcher, long waitMs) throws InterruptedException {
    SingleServerMessageTrap trap = new SingleServerMessageTrap(matcher);
    addMessageTrap(trap);
    try {
      ServerMessage result;
      if (waitMs > 0) {
        StopWatch sw = new StopWatch();
        sw.start();
        sendCommandInterruptibly(command, waitMs, OnFailureResponse.THROW, OnFailureAction.NOTHING);
        long remaining = waitMs - sw.getTime();
        if (remaining <= 0) throw new ServerConnectionTimeoutException("Timeout after command sent");
        result =  trap.waitMessageInterruptibly(remaining);
      } else {
        sendCommandInterruptibly(command, -1, OnFailureResponse.THROW, OnFailureAction.NOTHING);
        result =  trap.waitMessageInterruptibly(-1);
      }
      trap = null;
      return result;
    } catch (ServerMessageTrapCanceledException ex) {
      throw new ClosedServerConnectionException(CONNECTION_NOT_OPEN_MSG, ex);
    } catch (ServerMessageTrapTimeoutException ex) {
      throw new ServerConnectionTimeoutException(TRAP_TIMEOUT_MSG, ex);
    } finally {
      if (trap != null) {
        removeMessageTrap(trap);
      }
    }
  }

  /**
   * The trap is added through runDirtyTask from the superclass. A StatefulConnectionException from
   * that path is reported to callers as a closed connection.
   */
  @Override
  public void addMessageTrap(final ServerMessageTrap trap) {
    try {
      runDirtyTask(() -> {
        trapper.addTrap(trap);
      });
    } catch (StatefulConnectionException ex) {
      throw new ClosedServerConnectionException("Connection is not open", ex);
    } 
  }

  /**
   * Removes directly from the trapper without runDirtyTask, so it also works after the connection
   * has closed.
   */
  @Override
  public void removeMessageTrap(final ServerMessageTrap trap) {
    trapper.removeTrap(trap);
  }

  /**
   * Handlers share the dispatcher with the trapper, which sits at priority 50.
   */
  @Override
  public void addMessageHandler(ServerMessageHandler handler, int priority) {
    messagePipeline.addHandler(handler, priority);
  }

  @Override
  public void removeMessageHandler(ServerMessageHandler handler) {
    messagePipeline.removeHandler(handler);
  }

  @Override
  public void addFeedFilter(ServerFeedFilter filter, ServerFeedPipelineStage stage) {
    feedPipeline.addFilter(filter, stage);
  }

  @Override
  public void removeFeedFilter(ServerFeedFilter filter, ServerFeedPipelineStage stage) {
    feedPipeline.removeFilter(filter, stage);
  }

  @Override
  public void addConnectionInterceptor(ServerConnectionInterceptor interceptor, ConnectionProcessStage stage) {
    connectionProcess.addInterceptor(interceptor, stage);
  }

  @Override
  public void removeConnectionInterceptor(ServerConnectionInterceptor interceptor, ConnectionProcessStage stage) {
    connectionProcess.removeInterceptor(interceptor, stage);
  }

  /**
   * The server address identifies this connection to the superclass.
   */
  @Override
  protected Object getConnectionTarget() {
    return serverAddress;
  }

  // ServerConnection specific 

  @Override
  public void restartServer() {
    restartServer(false);
  }

  /**
   * Both streams are told to expect errors, and expectDeath is called before quit is sent, so the
   * server going away is announced in advance. The text stream is checked first, so a missing data
   * stream throws after the text stream has already been marked. With toDebugMode a marker file is
   * created on the server before quitting.
   */
  @Override
  public void restartServer(boolean toDebugMode) {
    synchronized (textStreamLock) {
      if (textStream == null) throw new ClosedServerConnectionException(NO_TEXT_STREAM_MSG);
      textStream.expectErrors();
    }
    synchronized (dataStreamLock) {
      if (dataStream == null) throw new ClosedServerConnectionException(NO_DATA_STREAM_MSG);
      dataStream.expectErrors();
    }
    if (toDebugMode) sendCommand("system touch /dev/shm/ixvitix.debug");
    expectDeath();
    sendCommand("quit");
    sendCommand("quit"); // quit is sent twice
  }

  /**
   * The server info is read before anything else, so this throws on a closed connection before
   * either stream is touched. A null release version counts as not supporting poweroff. For
   * example, a server at or above MINIMUM_VERSION_FOR_SHUTDOWN_COMMAND receives poweroff, and
   * anything older receives the system shutdown command.
   */
  @Override
  public void shutdownServer() {
    VersionNumber serverReleaseVersion = getServerInfo().getServerReleaseVersion();
    boolean supportsShutdown;
    if (serverReleaseVersion == null) supportsShutdown = false;
    else supportsShutdown = serverReleaseVersion.isAtLeast(MINIMUM_VERSION_FOR_SHUTDOWN_COMMAND);
    synchronized (textStreamLock) {
      if (textStream == null) throw new ClosedServerConnectionException(NO_TEXT_STREAM_MSG);
      textStream.expectErrors();
    }
    synchronized (dataStreamLock) {
      if (dataStream == null) throw new ClosedServerConnectionException(NO_DATA_STREAM_MSG);
      dataStream.expectErrors();
    }
    expectDeath();
    if (supportsShutdown) sendCommand("poweroff");
    else sendCommand("system /sbin/shutdown -h now");
  }

  // connection process

  @Override
  protected boolean doConnect() throws InterruptedException, IOException {
    log.debug("Connection procedure starting");
    StopWatch sw = new StopWatch();
    sw.start();
    // Wraps whatever monitor is currently set, which may be null, so each setStage call below can
    // be made unconditionally.
    final ConnectionProcessMonitor monitor = new ConnectionProcessMonitorWrapper(getConnectionProgressMonitor());

    // stage PRE_INIT (before init)
    monitor.setStage(null);
    log.debug("Executing PRE_INIT interceptors at {} ms", sw.getTime());
    boolean preInitResult = connectionProcess.duringConnect(this, ConnectionProcessStage.PRE_INIT);
    if (!preInitResult) {
      log.debug("Aborting after PER_INIT interception");
      return false;
    }
    log.debug("Executed PRE_INIT interceptors at {} ms", sw.getTime());
    monitor.setStage(ConnectionProcessStage.PRE_INIT);

    // make sure server address exists and has its ip set
    boolean serverAddressStatic = serverAddress.isStatic();
    log.debug("Preparing server address, static {}", serverAddressStatic);
    if (!serverAddressStatic) {
      log.debug("Resolving non-static server address at {} ms", sw.getTime());
      serverAddress.resolveNow();
      log.debug("Resolution complete at {} ms", sw.getTime());
    }
    log.debug("Prepared server address is [{}]", serverAddress.getStaticDesignation());

    // stage DATA_CONNECTED
    log.debug("Entering data stream connect at {} ms", sw.getTime());
    // The data stream comes first because the server info, network info and clock state are all
    // read over it before the text socket is opened.
    doConnectDataStream();
    log.debug("Exited data stream connect at {} ms", sw.getTime());

    log.debug("Executing DATA_CONNECTED interceptors at {} ms", sw.getTime());
    boolean dataConnectedResult = connectionProcess.duringConnect(this, ConnectionProcessStage.DATA_CONNECTED);
    if (!dataConnectedResult) {
      log.debug("Aborting after DATA_CONNECTED interception");
      return false;
    }
    log.debug("Executed DATA_CONNECTED interceptors at {} ms", sw.getTime());
    monitor.setStage(ConnectionProcessStage.DATA_CONNECTED);

    // stage INFO_AVAILABLE
    log.debug("Entering read server info at {} ms", sw.getTime());
    ServerInfo newServerInfo;
    try {
      // The server info block flag is raised on the DefaultDataStream only for the duration of the
      // info reads. The cast holds because doConnectDataStream always installs a
      // DefaultDataStream.
      synchronized (dataStreamLock) {
        ((DefaultDataStream) dataStream).setServerInfoBlockFlag(true);
      }
      newServerInfo = doReadServerInfo();
      synchronized (dataStreamLock) {
        ((DefaultDataStream) dataStream).setServerInfoBlockFlag(false);
      }
    } catch (InterruptedException ex) {
      log.debug("Interrupted during doReadServerInfo, aborting at {} ms", sw.getTime());
      Thread.currentThread().interrupt();
      return false;
    }
    log.debug("Exited read server info at {} ms", sw.getTime());

    log.debug("Checking compatibility");
    // ABORT makes this return false, and ERROR throws. Either way the clock is never read and the
    // text stream never opened for an incompatible server.
    boolean compatibilityResult = doCheckCompatibility(newServerInfo);
    if (!compatibilityResult) {
      log.debug("Aborting on compatibility check");
      return false;
    }
    log.debug("Compatibility ok");

    log.debug("Entering read server clock at {} ms", sw.getTime());
    doReadServerClock();
    log.debug("Exited read server clock at {} ms", sw.getTime());

    log.debug("Executing INFO_AVAILABLE interceptors at {} ms", sw.getTime());
    // From here on, interceptors can rely on getServerInfo, getCompatibilityDecision and
    // getServerTimeProvider all returning values.
    boolean infoAvailableResult = connectionProcess.duringConnect(this, ConnectionProcessStage.INFO_AVAILABLE);
    if (!infoAvailableResult) {
      log.debug("Aborting after INFO_AVAILABLE interception");
      return false;
    }
    log.debug("Executed INFO_AVAILABLE interceptors at {} ms", sw.getTime());
    monitor.setStage(ConnectionProcessStage.INFO_AVAILABLE);

    // stage TEXT_CONNECTED
    log.debug("Entering text stream connect at {} ms", sw.getTime());
    doConnectTextStream();
    log.debug("Exited text stream connect at {} ms", sw.getTime());

    log.debug("Executing TEXT_CONNECTED interceptors at {} ms", sw.getTime());
    boolean textConnectedResult = connectionProcess.duringConnect(this, ConnectionProcessStage.TEXT_CONNECTED);
    if (!textConnectedResult) {
      log.debug("Aborting after TEXT_CONNECTED interception");
      return false;
    }
    log.debug("Executed TEXT_CONNECTED interceptors at {} ms", sw.getTime());
    monitor.setStage(ConnectionProcessStage.TEXT_CONNECTED);

    log.debug("Entering text stream initialization at {} ms", sw.getTime());
    // Log level, feed subscription and the startup wait all need the text stream, which is why
    // they come after TEXT_CONNECTED.
    doInitializeTextStream();
    log.debug("Exited text stream initialization at {} ms", sw.getTime());

    // stage FUNCTIONAL
    synchronized (serviceLock) {
      functional = true;
    }
    log.debug("Executing FUNCTIONAL interceptors at {} ms", sw.getTime());
    boolean functionalResult = connectionProcess.duringConnect(this, ConnectionProcessStage.FUNCTIONAL);
    if (!functionalResult) {
      log.debug("Aborting after FUNCTIONAL interception");
      return false;
    }
    log.debug("Executed FUNCTIONAL interceptors at {} ms", sw.getTime());
    monitor.setStage(ConnectionProcessStage.FUNCTIONAL);
    // Uptime markers are set only once FUNCTIONAL has passed. A connect that aborts earlier leaves
    // the previous values in place.
    connectionDisconnectedAt = null;
    connectionFunctionalAt = new Date();

    // stage AFTER_FUNCTIONAL
    log.debug("Executing AFTER_FUNCTIONAL interceptors at {} ms", sw.getTime());
    // At this stage the connection already counts as up, so an abort request is only logged and
    // true is still returned.
    boolean afterFunctionalResult = connectionProcess.duringConnect(this, ConnectionProcessStage.AFTER_FUNCTIONAL);
    if (!afterFunctionalResult) {
      log.warn("Aborting requested at AFTER_FUNCTIONAL interception. Ignoring, cannot abort at this point.");
    }
    log.debug("Executed Executing interceptors at {} ms", sw.getTime());
    monitor.setStage(ConnectionProcessStage.AFTER_FUNCTIONAL);

    log.debug("Connection procedure finished after {} ms", sw.getTime());
    return true;
  }

  /**
   * Unwinds the connect stages in reverse. At each stage the interceptors run first, then that
   * stage's resources are released. The stable flag from the superclass is passed to every destroy
   * call. The disconnect time is stamped first, so getConnectionUptime freezes from this point on.
   */
  @Override
  protected void doCleanup() {
    final boolean stable = isStable();
    log.debug("Cleanup procedure starting, stable is {}", stable);
    StopWatch sw = new StopWatch();
    sw.start();
    ConnectionProcessMonitor monitor = new ConnectionProcessMonitorWrapper(getConnectionProgressMonitor());
    connectionDisconnectedAt = new Date();

    // stage AFTER_FUNCTIONAL
    monitor.setStage(ConnectionProcessStage.AFTER_FUNCTIONAL);
    log.debug("Executing AFTER_FUNCTIONAL interceptors at {} ms", sw.getTime());
    connectionProcess.duringDisconnect(this, ConnectionProcessStage.AFTER_FUNCTIONAL);
    log.debug("Executed AFTER_FUNCTIONAL interceptors at {} ms", sw.getTime());

    // stage FUNCTIONAL
    monitor.setStage(ConnectionProcessStage.FUNCTIONAL);
    log.debug("Executing FUNCTIONAL interceptors at {} ms", sw.getTime());
    connectionProcess.duringDisconnect(this, ConnectionProcessStage.FUNCTIONAL);
    log.debug("Executed FUNCTIONAL interceptors at {} ms", sw.getTime());

    log.debug("Entering service cleanup at {} ms", sw.getTime());
    // Services are destroyed before either stream, because most of them were built on the data
    // stream or on this connection.
    doCleanupServices(stable);
    log.debug("Exited service cleanup at {} ms", sw.getTime());

    // stage TEXT_CONNECTED
    monitor.setStage(ConnectionProcessStage.TEXT_CONNECTED);
    log.debug("Executing TEXT_CONNECTED interceptors at {} ms", sw.getTime());
    connectionProcess.duringDisconnect(this, ConnectionProcessStage.TEXT_CONNECTED);
    log.debug("Executed TEXT_CONNECTED interceptors at {} ms", sw.getTime());

    log.debug("Entering text stream cleanup at {} ms", sw.getTime());
    // Cleaning up the text stream also purges the trapper, so every caller still waiting on a trap
    // gets ClosedServerConnectionException.
    doCleanupTextStream(stable);
    log.debug("Exited text stream cleanup at {} ms", sw.getTime());

    // stage INFO_AVAILABLE
    monitor.setStage(ConnectionProcessStage.INFO_AVAILABLE);
    log.debug("Executing INFO_AVAILABLE interceptors at {} ms", sw.getTime());
    connectionProcess.duringDisconnect(this, ConnectionProcessStage.INFO_AVAILABLE);
    log.debug("Executed INFO_AVAILABLE interceptors at {} ms", sw.getTime());

    log.debug("Entering compatibility decision cleanup at {} ms", sw.getTime());
    // The compatibility decision and the server info are cleared only after the text stream is
    // gone, so TEXT_CONNECTED disconnect interceptors can still read them.
    doCleanupCompatibilityDecision();
    log.debug("Exited compatibility decision cleanup at {} ms", sw.getTime());

    log.debug("Entering server info cleanup at {} ms", sw.getTime());
    doCleanupServerInfo();
    log.debug("Exited server info cleanup at {} ms", sw.getTime());

    // stage DATA_CONNECTED
    monitor.setStage(ConnectionProcessStage.DATA_CONNECTED);
    log.debug("Executing DATA_CONNECTED interceptors at {} ms", sw.getTime());
    connectionProcess.duringDisconnect(this, ConnectionProcessStage.DATA_CONNECTED);
    log.debug("Executed DATA_CONNECTED interceptors at {} ms", sw.getTime());

    log.debug("Entering data stream cleanup at {} ms", sw.getTime());
    // The data stream is released last, because it was the first resource doConnect opened.
    doCleanupDataStream(stable);
    log.debug("Exited data stream cleanup at {} ms", sw.getTime());
    // stage PRE_INIT (after destroy)

    monitor.setStage(ConnectionProcessStage.PRE_INIT);
    log.debug("Executing PRE_INIT interceptors at {} ms", sw.getTime());
    connectionProcess.duringDisconnect(this, ConnectionProcessStage.PRE_INIT);
    log.debug("Executed PRE_INIT interceptors at {} ms", sw.getTime());
    monitor.setStage(null);
    log.debug("Cleanup procedure finished after {} ms", sw.getTime());
  }

  // connection sub procedures

  protected void doCheckInterrupt() throws InterruptedException {
    if (Thread.interrupted()) {
      log.debug("Connection process interrupted");
      throw new InterruptedException();
    }
  }

  /**
   * Holds dataStreamLock through the socket connect and initialization, so other users of the lock
   * wait for the new stream instead of seeing a half-built one. The primer is nulled as soon as
   * the stream owns it, so cleanup destroys the primer after an early failure and the stream after
   * a later one, never both.
   */
  protected void doConnectDataStream() throws InterruptedException, IOException {
    log.debug("Starting doConnectDataStream, acquiring dataStreamLock");
    synchronized (dataStreamLock) {
      log.debug(ACQUIRED_DATA_LOCK_MSG);
      dataSocketAddress = new InetSocketAddress(serverAddress.getAddress(), serverAddress.getDataPort());
      log.debug("Created data socket address [{}]", dataSocketAddress);
      dataStreamPrimer = new DefaultDataStreamPrimer(dataSocketAddress, getDataSocketConnectTimeoutMs());
      dataStreamPrimer.initialize();
      log.debug("Created and initialized data primer");
      DefaultDataStream newDataStream = new DefaultDataStream(dataStreamPrimer, this, dataCommunicationLogger);
      log.debug("Created data stream");
      dataStream = newDataStream;
      dataStreamPrimer = null;
      log.debug("Switched data stream from primer to full");
      // The stream is published before initialize runs, so if initialization fails,
      // doCleanupDataStream still finds it and destroys it.
      newDataStream.initialize();
      log.debug("Initialized data stream");
    }
    log.debug("Data stream connected, relinquished dataStreamLock");
    doCheckInterrupt();
    log.debug("No interrupt after doConnectDataStream");
  }

  /**
   * Sends two requests in turn over the data stream, the general info and then network info 2,
   * each with the full maxServerInfoWaitMs budget. With 5000 ms the two reads together can take up
   * to 10000 ms. Each getter is destroyed in finally, and a ServerInfoException becomes
   * ServerConnectionException.
   */
  protected ServerInfo doReadServerInfo() throws InterruptedException, IOException {
    log.debug("Starting doReadServerInfo, acquiring dataStreamLock");
    DataStream currentDataStream;
    synchronized (dataStreamLock) {
      log.debug(ACQUIRED_DATA_LOCK_MSG);
      currentDataStream = dataStream;
    }
    log.debug("Relinquished dataStreamLock");
    if (currentDataStream == null) throw new IllegalStateException("No data stream");

    log.debug("Starting doReadServerInfo");
    ServerInfoGetter infoGetter = new ServerInfoGetter(currentDataStream, getClientInfo(), getServerAddress());
    log.debug("Created server info getter");
    ServerInfoBuilder infoBuilder;
    try {
      log.debug("Getting info");
      infoGetter.startRequest();
      infoBuilder = infoGetter.getResult(getMaxServerInfoWaitMs());
      log.debug("Get info completed");
    } catch (ServerInfoException ex) {
      log.error(SERVER_INFO_FAILED_MSG, ex);
      throw new ServerConnectionException(SERVER_INFO_FAILED_MSG, ex);
    } finally {
      infoGetter.destroy();
      log.debug("Destroyed server info getter");
    }
    ServerNetworkInfo2Getter networkInfoGetter = new ServerNetworkInfo2Getter(currentDataStream);
    log.debug("Created server info 2 getter");
    try {
      log.debug("Getting network info 2");
      networkInfoGetter.startRequest();
      // The MAC addresses from the second request are added to the builder from the first request,
      // so build runs only after both requests have succeeded.
      infoBuilder.setMacAddresses(networkInfoGetter.getResult(getMaxServerInfoWaitMs()));
      log.debug("Get network info 2 completed");
    } catch (ServerInfoException ex) {
      log.error("Failed to read server network info 2", ex);
      throw new ServerConnectionException("Failed to read server network info 2", ex);
    } finally {
      networkInfoGetter.destroy();
      log.debug("Destroyed server network info 2 getter");
    }

    ServerInfo newServerInfo = infoBuilder.build();
    log.debug("Acquiring serverInfoLock");
    synchronized (serverInfoLock) {
      log.debug("Acquired serverInfoLock");
      // The info is published before the compatibility check, so getServerInfo works even when
      // that check later aborts the connect.
      serverInfo = newServerInfo;
    }
    log.debug("Posted server info, relinquished serverInfoLock");
    doCheckInterrupt();
    log.debug("No interrupt after doReadServerInfo");
    return newServerInfo;
  }

  /**
   * CONTINUE publishes the decision, even when it lists problems, and returns true. ABORT returns
   * false so doConnect stops quietly. ERROR throws ServerConnectionException. Any other action is
   * rejected with UnsupportedOperationException.
   */
  protected boolean doCheckCompatibility(ServerInfo newServerInfo) {
    log.debug("Starting doCheckCompatibility");
    ServerCompatibilityCheckingStrategy compatibilityStrategy = selectCompatibilityCheckingStrategy();
    ServerCompatibilityDecision decision = compatibilityStrategy.decide(getClientInfo(), newServerInfo);
    ServerCompatibilityDecision.DecisionAction action = decision.getAction();
    if (action == ServerCompatibilityDecision.DecisionAction.CONTINUE) {
      if (decision.hasAnyProblems()) log.debug("Checked server compatibility - with problems [{}]", Arrays.toString(decision.getProblemTypeArray()));
      else log.debug("Checked server compatibility - ok");
      synchronized (serverInfoLock) {
        log.debug("Acquired serverInfoLock");
        compatibilityDecision = decision;
      }
      log.debug("Posted compatibility decision, relinquished serverInfoLock");
      return true;
    } else {
      Object[] problemTypeArray = decision.getProblemTypeArray();
      switch (action) {
        case ABORT:
          log.warn("Compatibility strategy decided to abort on problems [{}]", Arrays.toString(problemTypeArray));
          return false;
        case ERROR:
          log.warn("Compatibility strategy decided to report error on problems [{}]", Arrays.toString(problemTypeArray));
          log.debug("Throwing exception from doCheckCompatibility");
          throw new ServerConnectionException("The server is not compatible and cannot be connected to");
        default:
          throw new UnsupportedOperationException("Unsupported decision " + decision);
      }
    }
  }

  /**
   * Uses the same getter pattern and the same maxServerInfoWaitMs budget as the info reads. The
   * holder is written directly because setClockSynchronizationState refuses to install a first
   * state. A getter failure is reported with the server info failure message.
   */
  protected ClockSynchronizationState doReadServerClock() throws InterruptedException, IOException {
    log.debug("Starting doReadServerClock, acquiring dataStreamLock");
    DataStream currentDataStream;
    synchronized (dataStreamLock) {
      log.debug(ACQUIRED_DATA_LOCK_MSG);
      currentDataStream = dataStream;
    }
    log.debug("Relinquished dataStreamLock");
    if (currentDataStream == null) throw new IllegalStateException("No data stream");

    log.debug("Starting doReadServerInfo");
    ClockSynchronizationStateGetter clockGetter = new ClockSynchronizationStateGetter(currentDataStream);
    log.debug("Created clock getter");
    ClockSynchronizationState newClockSynchronizationState;
    try {
      log.debug("Getting info");
      clockGetter.startRequest();
      newClockSynchronizationState = clockGetter.getResult(getMaxServerInfoWaitMs());
      log.debug("Get info completed");
    } catch (ServerInfoException ex) {
      log.error(SERVER_INFO_FAILED_MSG, ex);
      throw new ServerConnectionException(SERVER_INFO_FAILED_MSG, ex);
    } finally {
      clockGetter.destroy();
      log.debug("Destroyed server info getter");
    }

    log.debug("Acquiring serverInfoLock");
    synchronized (serverInfoLock) {
      log.debug("Acquired serverInfoLock");
      clockSynchronizationStateHolder.set(newClockSynchronizationState);
    }
    log.debug("Posted clock info, relinquished serverInfoLock");
    doCheckInterrupt();
    log.debug("No interrupt after doReadServerClock");
    return newClockSynchronizationState;
  }

  /**
   * A strategy set in the settings wins; otherwise the default strategy's singleton is used. The
   * choice is made fresh on every connect.
   */
  private ServerCompatibilityCheckingStrategy selectCompatibilityCheckingStrategy() {
    ServerCompatibilityCheckingStrategy currentStrategy = getCompatibilityCheckingStrategy();
    if (currentStrategy != null) return currentStrategy;
    else return DefaultServerCompatibilityCheckingStrategy.getInstance();
  }

  /**
   * Follows the same primer-to-stream hand-over as doConnectDataStream. Here the stream is also
   * given the feed pipeline, and its socket timeout is set before initialize, so reads are bounded
   * from the first line on.
   */
  protected void doConnectTextStream() throws InterruptedException, IOException {
    log.debug("Starting doConnectTextStream, acquiring textStreamLock");
    synchronized (textStreamLock) {
      textSocketAddress = new InetSocketAddress(serverAddress.getAddress(), serverAddress.getTextPort());
      log.debug("Created text socket address [{}]", textSocketAddress);
      textStreamPrimer = new DefaultTextStreamPrimer(textSocketAddress, getTextSocketConnectTimeoutMs());
      textStreamPrimer.initialize();
      log.debug("Created and initialized text primer");
      DefaultTextStream newTextStream = new DefaultTextStream(textStreamPrimer, feedPipeline, this, textCommunicationLogger);
      log.debug("Created text stream");
      textStream = newTextStream;
      textStreamPrimer = null;
      log.debug("Switched text stream from primer to full");
      newTextStream.setSocketTimeoutMs(getTextSocketTimeoutMs());
      newTextStream.initialize();
      log.debug("Initialized text stream");
    }
    log.debug("Text stream connected, relinquished textStreamLock");
    doCheckInterrupt();
    log.debug("No interrupt after doConnectTextStream");
  }

  /**
   * The log level goes first and "receiving all" second, so the feed is already flowing when
   * wait_startup is sent. The wait needs a SERVERRUNNING message within maxServerStartupWaitMs,
   * and it is interruptible, so an interrupt here aborts the connect with InterruptedException.
   * Commands around the wait are sent with a zero wait.
   */
  protected void doInitializeTextStream() throws InterruptedException, IOException {
    log.debug("Starting doInitializeTextStream");
    ServerLoglevel initialServerLoglevel = getServerLoglevel();
    pushServerLoglevel(initialServerLoglevel);
    log.debug("Set server loglevel to {}", initialServerLoglevel);
    sendCommand("receiving all", 0, OnFailureResponse.THROW, OnFailureAction.NOTHING);
    log.debug("Enabled receiving messages");
    log.debug("Executing server startup wait");
    waitResponseInterruptibly("wait_startup", new SimpleServerMessageMatcher(ServerMessageType.SERVERRUNNING), getMaxServerStartupWaitMs());
    log.debug("Exited server startup wait - server is running");
    sendCommand("set_local partial_ctrl_status_allowed=1", 0, OnFailureResponse.THROW, OnFailureAction.NOTHING); // enable new ctrlstatus notify style
    log.debug("Enabled the new CTRLSTATUS notification style");
  }

  /**
   * Every service field is moved to a local and nulled while serviceLock is held, together with
   * clearing the functional flag, so getters from then on refuse instead of handing out
   * half-destroyed objects. The destroy calls happen after the lock is released, so a slow destroy
   * does not block callers of the getters.
   */
  protected void doCleanupServices(boolean stable) {
    log.debug("Starting doCleanupServices, acquiring serviceLock");
    final FtpTransferExecutor ftpTransferExecutorToDestroy;
    final EncodingExecutor encodingExecutorToDestroy;
    final DefaultTaskManager taskManagerToDestroy;
    final DefaultEncodingManager encodingManagerToDestroy;
    final DefaultMediaManager mediaManagerToDestroy;
    final DefaultFileManager fileManagerToDestroy;
    final DefaultClockManager clockManagerToDestroy;
    final DefaultInputManager inputManagerToDestroy;
    final FtpConnectionPool ftpConnectionPoolToDestroy;
    final DefaultPerformanceMonitor performanceMonitorToDestroy;
    final DatabaseCueRepositoryContextHolder cueRepositoryContextHolderToDestroy;
    final ThumbnailProvider thumbnailProviderToDestroy;
    final PNPTransport pnpTransportToDestroy;
    final NdiManager ndiManagerToDestroy;
    final SpxManager spxManagerToDestroy;
    final PlaybackScheduleViewer playbackScheduleViewerToDestroy;
    final ProviderLocateManager providerLocateManagerToDestroy;
    synchronized (serviceLock) {
      log.debug("Acquired serviceLock");
      functional = false;
      log.debug("Functional flag set to false");
      ftpTransferExecutorToDestroy = ftpTransferExecutor;
      ftpTransferExecutor = null;
      encodingExecutorToDestroy = encodingExecutor;
      encodingExecutor = null;
      taskManagerToDestroy = taskManager;
      taskManager = null;
      encodingManagerToDestroy = encodingManager;
      encodingManager = null;
      mediaManagerToDestroy = mediaManager;
      mediaManager = null;
      fileManagerToDestroy = fileManager;
      fileManager = null;
      clockManagerToDestroy = clockManager;
      clockManager = null;
      inputManagerToDestroy = inputManager;
      inputManager = null;
      ftpConnectionPoolToDestroy = ftpConnectionPool;
      ftpConnectionPool = null;
      performanceMonitorToDestroy = performanceMonitor;
      performanceMonitor = null;
      cueRepositoryContextHolderToDestroy = cueRepositoryContextHolder;
      cueRepositoryContextHolder = null;
      // The cue repository belongs to its context holder. Nulling it here is enough, because
      // destroying the holder below takes care of the repository.
      log.debug("Cue repository is [{}] (nullify only)", cueRepository);
      cueRepository = null; // destroyed with the cue repo ctx holder, only nullify here
      thumbnailProviderToDestroy = thumbnailProvider;
      thumbnailProvider = null;
      pnpTransportToDestroy = pnpTransport;
      pnpTransport = null;
      ndiManagerToDestroy = ndiManager;
      ndiManager = null;
      spxManagerToDestroy = spxManager;
      spxManager = null;
      playbackScheduleViewerToDestroy = playbackScheduleViewer;     
      playbackScheduleViewer = null;
      providerLocateManagerToDestroy = providerLocateManager;
      providerLocateManager = null;
    }

    if (providerLocateManagerToDestroy != null) {
      log.debug("Destroying providerLocateManager [{}]", providerLocateManagerToDestroy);
      providerLocateManagerToDestroy.destroy(stable);
    }

    if (playbackScheduleViewerToDestroy != null) {
      log.debug("Destroying playbackScheduleViewer [{}]", playbackScheduleViewerToDestroy);
      playbackScheduleViewerToDestroy.destroy(stable);
    }

    if (thumbnailProviderToDestroy != null) {
      log.debug("Destroying thumbnail provider [{}]", thumbnailProviderToDestroy);
      thumbnailProviderToDestroy.destroy(stable);
    }

    if (pnpTransportToDestroy != null) {
      log.debug("Destroying PNPTransport [{}]", pnpTransportToDestroy);
      pnpTransportToDestroy.destroy(stable);
    }

    if (ndiManagerToDestroy != null) {
      log.debug("Destroying NdiManager [{}]", ndiManagerToDestroy);
      ndiManagerToDestroy.destroy(stable);
    }

    if (spxManagerToDestroy != null) {
      log.debug("Destroying SPX manager [{}]", spxManagerToDestroy);
      spxManagerToDestroy.destroy(stable);
    }
    
    if (cueRepositoryContextHolderToDestroy != null) {
      log.debug("Destroying cue repository ctx holder [{}]", cueRepositoryContextHolderToDestroy);
      cueRepositoryContextHolderToDestroy.destroy();
    }

    // The task manager is stopped before the two executors it was given, so it stops handing them
    // work before they shut down.
    if (taskManagerToDestroy != null) {
      log.debug("Destroying task manager [{}]", taskManagerToDestroy);
      taskManagerToDestroy.stop();
    }

    if (encodingExecutorToDestroy != null) {
      log.debug("Destroying encoding executor [{}]", encodingExecutorToDestroy);
      encodingExecutorToDestroy.stop();
    }

    if (ftpTransferExecutorToDestroy != null) {
      log.debug("Destroying ftp transfer executor [{}]", ftpTransferExecutorToDestroy);
      ftpTransferExecutorToDestroy.stop();
    }

    if (encodingManagerToDestroy != null) {
      log.debug("Destroying encoding manager [{}]", encodingManagerToDestroy);
      encodingManagerToDestroy.destroy(stable);
    }

    if (mediaManagerToDestroy != null) {
      log.debug("Destroying media manager [{}]", mediaManagerToDestroy);
      mediaManagerToDestroy.destroy(stable);
    }

    if (fileManagerToDestroy != null) {
      log.debug("Destroying file manager [{}]", fileManagerToDestroy);
      fileManagerToDestroy.destroy(stable);
    }

    if (clockManagerToDestroy != null) {
      log.debug("Destroying clock manager [{}]", clockManagerToDestroy);
      clockManagerToDestroy.destroy(stable);
    }

    if (inputManagerToDestroy != null) {
      log.debug("Destroying input manager [{}]", inputManagerToDestroy);
      inputManagerToDestroy.destroy(stable);
    }

    if (ftpConnectionPoolToDestroy != null) {
      log.debug("Destroying ftp connection pool [{}]", ftpConnectionPoolToDestroy);
      ftpConnectionPoolToDestroy.stop();
    }

    if (performanceMonitorToDestroy != null) {
      log.debug("Destroying performance monitor [{}]", performanceMonitorToDestroy);
      performanceMonitorToDestroy.destroy(stable);
    }

    log.debug("Finished doCleanupServices");
  }

  /**
   * Detaches the primer and the stream under textStreamLock and destroys them after releasing it.
   * Exceptions from either destroy are logged and swallowed so that cleanup continues to the later
   * stages.
   */
  protected void doCleanupTextStream(boolean stable) {
    log.debug("Starting doCleanupTextStream, stable {}, acquiring textStreamLock", stable);
    final DefaultTextStreamPrimer textStreamPrimerToDestroy;
    final TextStream textStreamToDestroy;
    synchronized (textStreamLock) {
      log.debug("Acquired textStreamLock");
      log.debug("Text primer is [{}]", textStreamPrimer);
      textStreamPrimerToDestroy = textStreamPrimer;
      textStreamPrimer = null;
      log.debug("Text stream is [{}]", textStream);
      textStreamToDestroy = textStream;
      textStream = null;
      textSocketAddress = null;
    }
    if (textStreamPrimerToDestroy != null) {
      try {
        log.debug("Destroying text primer [{}]", textStreamPrimerToDestroy);
        textStreamPrimerToDestroy.destroy();
        log.debug("Destroyed text primer");
      } catch (Exception ex) {
        log.error("Failed to stop text stream primer", ex);
        // but carry on
      }
    } else {
      log.debug("Text stream primer was clean");
    }

    if (textStreamToDestroy != null) {
      try {
        log.debug("Destroying text stream [{}]", textStreamToDestroy);
        textStreamToDestroy.destroy(stable);
        log.debug("Destroyed text stream");
      } catch (Exception ex) {
        log.error("Failed to stop text stream", ex);
        // but carry on
      }
    } else {
      log.debug("Text stream was clean");
    }
    log.debug("Purging message trapper");
    // Runs even when there was no stream, so traps registered during a failed connect are also
    // cancelled.
    trapper.purge("Connection closed"); // get rid of whatever remains, if any
    log.debug("Unsatisfied message traps purged");
    log.debug("Finished doCleanupTextStream");
  }

  protected void doCleanupCompatibilityDecision() {
    log.debug("Starting doCleanupCompatibilityDecision, acquiring serverInfoLock");
    synchronized (serverInfoLock) {
      log.debug("Acquired serverInfoLock, compatibility decision is [{}] (nullify only)", compatibilityDecision);
      compatibilityDecision = null;
    }
    log.debug("Finished doCleanupCompatibilityDecision, relinquished serverInfoLock");
  }

  /**
   * The getAndSet to null happens under serverInfoLock, so a concurrent
   * setClockSynchronizationState either completes before this or throws after it. It cannot
   * restore a state once this has run.
   */
  protected void doCleanupServerInfo() {
    log.debug("Starting doCleanupServerInfo, acquiring serverInfoLock");
    synchronized (serverInfoLock) {
      log.debug("Acquired serverInfoLock, server info is [{}] (nullify only)", serverInfo);
      serverInfo = null;
      ClockSynchronizationState oldClockSynchronizationState = clockSynchronizationStateHolder.getAndSet(null);
      log.debug("Clock synchronization state was [{}] (nullified)", oldClockSynchronizationState);
    }
    log.debug("Finished doCleanupServerInfo, relinquished serverInfoLock");
  }

  /**
   * Follows the same detach-under-lock, destroy-outside pattern as doCleanupTextStream. After
   * this, createDataChannel, deleteDataChannel and the data-stream service getters all throw.
   */
  protected void doCleanupDataStream(boolean stable) {
    log.debug("Starting doCleanupDataStream, stable {}, acquiring dataStreamLock", stable);
    final DefaultDataStreamPrimer dataStreamPrimerToDestroy;
    final DataStream dataStreamToDestroy;
    synchronized (dataStreamLock) {
      log.debug(ACQUIRED_DATA_LOCK_MSG);
      log.debug("Data primer is [{}]", dataStreamPrimer);
      dataStreamPrimerToDestroy = dataStreamPrimer;
      dataStreamPrimer = null;
      log.debug("Data stream is [{}]", dataStream);
      dataStreamToDestroy = dataStream;
      dataStream = null;
      dataSocketAddress = null;
    }

    if (dataStreamPrimerToDestroy != null) {
      try {
        log.debug("Destroying data primer [{}]", dataStreamPrimerToDestroy);
        dataStreamPrimerToDestroy.destroy();
        log.debug("Destroyed data primer");
      } catch (Exception ex) {
        log.error("Failed to stop data stream primer", ex);
        // but carry on
      }
    } else {
      log.debug("Data stream primer was clean");
    }

    if (dataStreamToDestroy != null) {
      try {
        log.debug("Destroying data stream [{}]", dataStreamToDestroy);
        dataStreamToDestroy.destroy(stable);
        log.debug("Destroyed data stream");
      } catch (Exception ex) {
        log.error("Failed to stop data stream", ex);
        // but carry on
      }
    } else {
      log.debug("Data stream was clean");
    }

    log.debug("Finished doCleanupDataStream");
  }

  /**
   * Shows the server address, the same value the connection uses as its target.
   */
  @Override
  public String toString() {
    return getServerAddress().toString();
  }

 

  /**
   * Each transaction marker goes through sendCommand(String), so it uses a -1 wait and throws on
   * failure.
   */
  @Override
  public void transactionBegin() {
    sendCommand("transaction begin");
  }

  @Override
  public void transactionCommit() {
    sendCommand("transaction commit");
  }
}
