package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.clock.ClockManager;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ServerConnectionSource;
import com.ixvitix.api.server.connection.ServerLoglevel;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.encoding.EncodingManager;
import com.ixvitix.api.server.file.FileManager;
import com.ixvitix.api.server.media.MediaManager;
import com.ixvitix.api.server.performance.PerformanceMonitor;
import com.ixvitix.api.server.version.ClientInfo;

/**
 * Default server connection source
 * 
 * <p>
 * Holds the settings used for creating new {@link ServerConnection}s.
 * </p>
 * <p>
 * Contains the code for creating ServerConnection instances. Subclasses may override DefaultServerConnectionSource#beforeConnectionStart() and
 * DefaultServerConnectionSource#afterConnectionStart() in order to work with the created connection around its start.
 * </p>
 */
public class DefaultServerConnectionSource implements ServerConnectionSource, ServerConnectionEnv {

	/** Client info to send to server upon connect */
	private final ClientInfo clientInfo;

	/** Lock */
	private final Object lock = new Object();

	/** server loglevel */
	private ServerLoglevel serverLoglevel = ServerLoglevel.getDefault();

	/** log command channel activity */
	private boolean logCommands = false;

	/** log feed activity */
	private boolean logFeed = false;

	/** log outgoing data activity */
	private boolean logOutgoingDataPackets = false;

	/** log incoming data activity */
	private boolean logIncomingDataPackets = false;

	/** log file manager activity */
	private boolean logFileManagerActivity = false;

	/** log media manager activity */
	private boolean logMediaManagerActivity = false;

	/** log encoding manager activity */
	private boolean logEncodingManagerActivity = false;

	/** log performance monitor activity */
	private boolean logPerformanceMonitorActivity = false;

	/** log ftp activity */
	private boolean logFtpActivity = false;

	/** log clock manager activity */
	private boolean logClockManagerActivity = false;

	/** Text socket connect timeout in ms */
	private int textSocketConnectTimeoutMs = DefaultServerConnectionSource.DEFAULT_TEXT_SOCKET_CONNECT_TIMEOUT_MS;

	/** Text socket timeout in ms */
	private int textSocketTimeoutMs = DefaultServerConnectionSource.DEFAULT_TEXT_SOCKET_TIMEOUT_MS;

	/** Data socket connect timeout in ms */
	private int dataSocketConnectTimeoutMs = DefaultServerConnectionSource.DEFAULT_DATA_SOCKET_CONNECT_TIMEOUT_MS;

	/** Maximum time to wait for the server to report that it's started */
	private long maxServerStartupWaitMs = 0L;

	/** Maximum time to wait to send info command and receive server info */
	private long maxServerInfoWaitMs = 0L;

	/** Server response timeout for clock manager */
	private long clockManagerServerResponseTimeoutMs = ClockManager.DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

	/** Server response timeout for filemanager */
	private long fileManagerServerResponseTimeoutMs = FileManager.DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

	/** Server response timeout for mediamanager */
	private long mediaManagerServerResponseTimeoutMs = MediaManager.DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

	/** Server response timeout for encodingmanager */
	private long encodingManagerServerResponseTimeoutMs = EncodingManager.DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

	/** Server response timeout for performance monitor */
	private long performanceMonitorServerResponseTimeoutMs = PerformanceMonitor.DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

	/** FTP connection acquisition timeout */
	private long ftpConnectionAcquisitionTimeoutMs = FtpConnectionSource.DEFAULT_CONNECTION_ACQUISITION_TIMEOUT_MS;

	/**
	 * Creates default ServerConnectionSource
	 * @param clientInfo client info to send to server upon connect; not null
	 */
	public DefaultServerConnectionSource(ClientInfo clientInfo) {
		// Not checked for null here, despite the documented contract.
		this.clientInfo = clientInfo;
	}

	@Override
	public ClientInfo getClientInfo() {

		// clientInfo is final and set once in the constructor, so it is read without the lock.
		return clientInfo;
	}

	@Override
	public ServerLoglevel getServerLoglevel() {

		// Every mutable setting is read and written under the one lock, so a value set on one
		// thread is visible to getConnection and getters on others.
		synchronized (lock) {
			return serverLoglevel;
		}
	}

	@Override
	public void setServerLoglevel(ServerLoglevel serverLoglevel) {

		// Only the loglevel is checked. Every other setter stores any value as given, including
		// negative timeouts.
		if (serverLoglevel == null) {
			throw new IllegalArgumentException("Null server loglevel");
		}

		synchronized (lock) {
			this.serverLoglevel = serverLoglevel;
		}
	}

	@Override
	public boolean isLogCommands() {

		synchronized (lock) {
			return logCommands;
		}
	}

	@Override
	public void setLogCommands(boolean logCommands) {

		synchronized (lock) {
			this.logCommands = logCommands;
		}
	}

	@Override
	public boolean isLogFeed() {

		synchronized (lock) {
			return logFeed;
		}
	}

	@Override
	public void setLogFeed(boolean logFeed) {

		synchronized (lock) {
			this.logFeed = logFeed;
		}
	}

	@Override
	public boolean isLogOutgoingDataPackets() {

		synchronized (lock) {
			return logOutgoingDataPackets;
		}
	}

	@Override
	public void setLogOutgoingDataPackets(boolean logOutgoingDataPackets) {

		synchronized (lock) {
			this.logOutgoingDataPackets = logOutgoingDataPackets;
		}
	}

	@Override
	public boolean isLogIncomingDataPackets() {

		synchronized (lock) {
			return logIncomingDataPackets;
		}
	}

	@Override
	public void setLogIncomingDataPackets(boolean logIncomingDataPackets) {

		synchronized (lock) {
			this.logIncomingDataPackets = logIncomingDataPackets;
		}
	}

	@Override
	public boolean isLogFtpActivity() {

		synchronized (lock) {
			return logFtpActivity;
		}
	}

	@Override
	public void setLogFtpActivity(boolean logFtpActivity) {

		synchronized (lock) {
			this.logFtpActivity = logFtpActivity;
		}
	}

	@Override
	public boolean isLogClockManagerActivity() {

		synchronized (lock) {
			return logClockManagerActivity;
		}
	}

	@Override
	public void setLogClockManagerActivity(boolean logClockManagerActivity) {

		synchronized (lock) {
			this.logClockManagerActivity = logClockManagerActivity;
		}
	}

	@Override
	public boolean isLogFileManagerActivity() {

		synchronized (lock) {
			return logFileManagerActivity;
		}
	}

	@Override
	public void setLogFileManagerActivity(boolean logFileManagerActivity) {

		synchronized (lock) {
			this.logFileManagerActivity = logFileManagerActivity;
		}
	}

	@Override
	public boolean isLogMediaManagerActivity() {

		synchronized (lock) {
			return logMediaManagerActivity;
		}
	}

	@Override
	public void setLogMediaManagerActivity(boolean logMediaManagerActivity) {

		synchronized (lock) {
			this.logMediaManagerActivity = logMediaManagerActivity;
		}
	}

	@Override
	public boolean isLogEncodingManagerActivity() {

		synchronized (lock) {
			return logEncodingManagerActivity;
		}
	}

	@Override
	public void setLogEncodingManagerActivity(boolean logEncodingManagerActivity) {

		synchronized (lock) {
			this.logEncodingManagerActivity = logEncodingManagerActivity;
		}
	}

	@Override
	public boolean isLogPerformanceMonitorActivity() {

		synchronized (lock) {
			return logPerformanceMonitorActivity;
		}
	}

	@Override
	public void setLogPerformanceMonitorActivity(boolean logPerformanceMonitorActivity) {

		synchronized (lock) {
			this.logPerformanceMonitorActivity = logPerformanceMonitorActivity;
		}
	}

	@Override
	public int getTextSocketConnectTimeoutMs() {

		synchronized (lock) {
			return textSocketConnectTimeoutMs;
		}
	}

	@Override
	public void setTextSocketConnectTimeoutMs(int textSocketConnectTimeoutMs) {

		synchronized (lock) {
			this.textSocketConnectTimeoutMs = textSocketConnectTimeoutMs;
		}
	}

	@Override
	public int getTextSocketTimeoutMs() {

		synchronized (lock) {
			return textSocketTimeoutMs;
		}
	}

	@Override
	public void setTextSocketTimeoutMs(int textSocketTimeoutMs) {

		synchronized (lock) {
			this.textSocketTimeoutMs = textSocketTimeoutMs;
		}
	}

	@Override
	public ServerConnection getConnection(ServerAddress address) {

		final DefaultServerConnection connection;

		synchronized (lock) {
			// The connection is created under the lock so no setter can run during construction.
			// The lock is released before the hooks and start(), so a slow start does not block
			// other threads' getters and setters.
			connection = new DefaultServerConnection(this, address);
		}

		// The hooks and start() run on the calling thread. If beforeConnectionStart throws,
		// start() is never called and nothing is returned.
		beforeConnectionStart(connection);

		// If start() throws, afterConnectionStart is skipped and the exception reaches the caller.
		connection.start();

		// Runs only after start() has returned normally. An exception here still loses the started
		// connection, because it is never returned.
		afterConnectionStart(connection);

		return connection;
	}

	/**
	 * Called from #getConnection() before the connection is started.
	 *
	 * <p>
	 * Subclasses may override this method to work with the connection before it starts.
	 * </p>
	 *
	 * @param connection connection
	 */
	protected void beforeConnectionStart(DefaultServerConnection connection) {
		// Override as needed
	}

	/**
	 * Called from #getConnection() after the connection has been started.
	 *
	 * <p>
	 * Subclasses may override this method to work with the connection after it has started.
	 * </p>
	 *
	 * @param connection connection
	 */
	protected void afterConnectionStart(DefaultServerConnection connection) {
		// Override as needed
	}

	@Override
	public int getDataSocketConnectTimeoutMs() {

		synchronized (lock) {
			return dataSocketConnectTimeoutMs;
		}
	}

	@Override
	public void setDataSocketConnectTimeoutMs(int dataSocketConnectTimeoutMs) {

		synchronized (lock) {
			this.dataSocketConnectTimeoutMs = dataSocketConnectTimeoutMs;
		}
	}

	@Override
	public long getMaxServerStartupWaitMs() {

		synchronized (lock) {
			return maxServerStartupWaitMs;
		}
	}

	@Override
	public void setMaxServerStartupWaitMs(long maxServerStartupWaitMs) {

		synchronized (lock) {
			this.maxServerStartupWaitMs = maxServerStartupWaitMs;
		}
	}

	@Override
	public long getMaxServerInfoWaitMs() {

		synchronized (lock) {
			return maxServerInfoWaitMs;
		}
	}

	@Override
	public void setMaxServerInfoWaitMs(long maxServerInfoWaitMs) {

		synchronized (lock) {
			this.maxServerInfoWaitMs = maxServerInfoWaitMs;
		}
	}

	@Override
	public long getClockManagerServerResponseTimeoutMs() {

		synchronized (lock) {
			return clockManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public void setClockManagerServerResponseTimeoutMs(long clockManagerServerResponseTimeoutMs) {

		synchronized (lock) {
			this.clockManagerServerResponseTimeoutMs = clockManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public long getFileManagerServerResponseTimeoutMs() {

		synchronized (lock) {
			return fileManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public void setFileManagerServerResponseTimeoutMs(long fileManagerServerResponseTimeoutMs) {

		synchronized (lock) {
			this.fileManagerServerResponseTimeoutMs = fileManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public long getMediaManagerServerResponseTimeoutMs() {

		synchronized (lock) {
			return mediaManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public void setMediaManagerServerResponseTimeoutMs(long mediaManagerServerResponseTimeoutMs) {

		synchronized (lock) {
			this.mediaManagerServerResponseTimeoutMs = mediaManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public long getEncodingManagerServerResponseTimeoutMs() {

		synchronized (lock) {
			return encodingManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public void setEncodingManagerServerResponseTimeoutMs(long encodingManagerServerResponseTimeoutMs) {

		synchronized (lock) {
			this.encodingManagerServerResponseTimeoutMs = encodingManagerServerResponseTimeoutMs;
		}
	}

	@Override
	public long getPerformanceMonitorServerResponseTimeoutMs() {

		synchronized (lock) {
			return performanceMonitorServerResponseTimeoutMs;
		}
	}

	@Override
	public void setPerformanceMonitorServerResponseTimeoutMs(long performanceMonitorServerResponseTimeoutMs) {

		synchronized (lock) {
			this.performanceMonitorServerResponseTimeoutMs = performanceMonitorServerResponseTimeoutMs;
		}
	}

	@Override
	public long getFtpConnectionAcquisitionTimeoutMs() {

		synchronized (lock) {
			return ftpConnectionAcquisitionTimeoutMs;
		}
	}

	@Override
	public void setFtpConnectionAcquisitionTimeoutMs(long ftpConnectionAcquisitionTimeoutMs) {

		synchronized (lock) {
			this.ftpConnectionAcquisitionTimeoutMs = ftpConnectionAcquisitionTimeoutMs;
		}
	}

	/**
	 * Clears all timeouts to 0
	 */
	public final void clearAllTimeouts() {

		synchronized (lock) {

			// All eleven timeouts are zeroed in one locked block, so no other locked read sees a
			// mix of old and zeroed values. The loglevel and logging flags are left as they are.
			textSocketConnectTimeoutMs = 0;
			textSocketTimeoutMs = 0;
			dataSocketConnectTimeoutMs = 0;
			// These two already start at 0, so here they only change if a setter ran.
			maxServerStartupWaitMs = 0;
			maxServerInfoWaitMs = 0;
			clockManagerServerResponseTimeoutMs = 0;
			fileManagerServerResponseTimeoutMs = 0;
			mediaManagerServerResponseTimeoutMs = 0;
			encodingManagerServerResponseTimeoutMs = 0;
			performanceMonitorServerResponseTimeoutMs = 0;
			ftpConnectionAcquisitionTimeoutMs = 0;
		}
	}
}
