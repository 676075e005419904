package com.ixvitix.api.server.connection;

import java.util.concurrent.TimeUnit;

/**
 * Connection settings for a ServerConnection object.
 */
public interface ServerConnectionSettings {
    /**
     * TimeUnit.toMillis returns a long. The cast to int matches the int timeouts taken by
     * java.net.Socket, and 15 s is 15000 ms, well inside int range. The method call means this is
     * not a compile-time constant, so it is read at run time rather than copied into callers.
     */
    public static final int DEFAULT_TEXT_SOCKET_CONNECT_TIMEOUT_MS =
            (int) TimeUnit.SECONDS.toMillis(15);
    /**
     * This is 25 s, or 25000 ms. It is a socket timeout rather than a connect timeout, so it is
     * set separately from the 15000 ms connect limit.
     */
    public static final int DEFAULT_TEXT_SOCKET_TIMEOUT_MS =
            (int) TimeUnit.SECONDS.toMillis(25);

    /**
     * This is 15 s, or 15000 ms, the same as the text connect timeout. The two can be changed
     * independently through their setters.
     */
    public static final int DEFAULT_DATA_SOCKET_CONNECT_TIMEOUT_MS =
            (int) TimeUnit.SECONDS.toMillis(15);

    // Zero means wait indefinitely
    public static final long DEFAULT_MAX_SERVER_STARTUP_WAIT_MS = 0;

    // Zero means wait indefinitely
    public static final long DEFAULT_MAX_SERVER_INFO_WAIT_MS = 0;

    /**
     * Gets the log level at the server level.
     * @return current log level
     */
    ServerLoglevel getServerLoglevel();

    /**
     * Sets the log level at the server level.
     * @param newLevel the new log level
     */
    void setServerLoglevel(ServerLoglevel newLevel);

    /**
     * Checks if commands are logged.
     * @return true if commands are logged
     */
    boolean isLogCommands();

    /**
     * Logs/don't log commands.
     * @param isLog true sets logging
     */
    void setLogCommands(boolean isLog);

    /**
     * Gets the feed log state.
     * @return true if feed is logged
     */
    boolean isLogFeed();

    /**
     * Sets the feed log state
     * @param isLog true to let feed be logged
     */
    void setLogFeed(boolean isLog);

    /**
     * Gets the outgoing data protocol packet log state.
     * @return true if logged
     */
    boolean isLogOutgoingDataPackets();

    /**
     * Sets the logging state of outgoing data protocol packets.
     * @param isLog true if logged
     */
    void setLogOutgoingDataPackets(boolean isLog);

    /**
     * Gets the incoming data protocol packet log state.
     * @return true if incoming data protocol packets are logged
     */
    boolean isLogIncomingDataPackets();

    /**
     * Sets whether incoming data protocol packets are logged.
     * @param isLog true to make incoming data packets be logged
     */
    void setLogIncomingDataPackets(boolean isLog);

    /**
     * Gets whether FTP activity is logged.
     * @return true if FTP activity is logged
     */
    boolean isLogFtpActivity();

    /**
     * Sets the FTP activity logging state.
     * @param isLog true to let FTP activity be logged
     */
    void setLogFtpActivity(boolean isLog);

    /**
     * Checks whether clock manager activity is logged.
     * @return true if clock manager activity is logged
     */
    boolean isLogClockManagerActivity();

    /**
     * Toggles clock manager activity logging.
     * @param isLog true to log all clock manager activity
     */
    void setLogClockManagerActivity(boolean isLog);

    /**
     * Checks whether file manager activity is logged.
     * @return true if file manager activity is logged
     */
    boolean isLogFileManagerActivity();

    /**
     * Toggles file manager activity logging.
     * @param isLog true to log all file manager activity
     */
    void setLogFileManagerActivity(boolean isLog);

    /**
     * Checks whether media manager activity is logged.
     * @return true if media manager activity is logged
     */
    boolean isLogMediaManagerActivity();

    /**
     * Toggles media manager activity logging.
     * @param isLog true to log all media manager activity
     */
    void setLogMediaManagerActivity(boolean isLog);

    /**
     * Checks whether encoding manager activity is logged.
     * @return true if encoding manager activity is logged
     */
    boolean isLogEncodingManagerActivity();

    /**
     * Toggles encoding manager activity logging.
     * @param isLog true to log all encoding manager activity
     */
    void setLogEncodingManagerActivity(boolean isLog);

    /**
     * Checks whether performance monitor activity is logged.
     * @return true if performance monitor activity is logged
     */
    boolean isLogPerformanceMonitorActivity();

    /**
     * Toggles performance monitor activity logging.
     * @param isLog true to log all performance monitor activity
     */
    void setLogPerformanceMonitorActivity(boolean isLog);

    /**
     * Gets the timeout used for making socket connections for
     * the text connection, in milliseconds.
     * 
     * @return timeout in milliseconds
     * @see #setTextSocketConnectTimeoutMs(int)
     */
    int getTextSocketConnectTimeoutMs();

    /**
     * Sets the timeout used for making socket connections for
     * the text connection, in milliseconds.
     * 
     * @param timeoutMs timeout in milliseconds
     * @see #getTextSocketConnectTimeoutMs()
     */
    void setTextSocketConnectTimeoutMs(int timeoutMs);
    
    /**
     * Gets the socket timeout for the text connection,
     * in milliseconds.
     *
     * @return timeout in milliseconds
     * @see #setTextSocketTimeoutMs(int)
     */
    int getTextSocketTimeoutMs();

    /**
     * Sets the socket timeout for the text connection,
     * in milliseconds.
     *
     * @param timeoutMs timeout in milliseconds
     * @see #getTextSocketTimeoutMs()
     */
    void setTextSocketTimeoutMs(int timeoutMs);

    /**
     * Gets the timeout used for making socket connections for
     * the data connection, in milliseconds.
     *
     * @return timeout in milliseconds
     * @see #setDataSocketConnectTimeoutMs(int)
     */
    int getDataSocketConnectTimeoutMs();

    /**
     * Sets the timeout used for making socket connections for
     * the data connection, in milliseconds.
     *
     * @param timeoutMs timeout in milliseconds
     * @see #getDataSocketConnectTimeoutMs()
     */
    void setDataSocketConnectTimeoutMs(int timeoutMs);

    /**
     * Gets the timeout which a client waits for a server to start up before aborting connection.
     *
     * Set to zero to wait indefinitely.
     * @return max number of milliseconds we wait for a server to start up.
     */
    long getMaxServerStartupWaitMs();

    /**
     * Sets the max number of millseconds to wait for a restarting server to start up.
     *
     * Set to zero to wait indefinitely.
     * @param timeMillis max number of milliseconds to wait for a server to restart
     */
    void setMaxServerStartupWaitMs(long timeMillis);

    /**
     * Gets the timeout which a client waits for a server to identify itself.
     *
     * Set to zero to wait indefinitely.
     * @return max number of milliseconds we wait for a server to identify itself.
     */
    long getMaxServerInfoWaitMs();

    /**
     * Sets the max number of millseconds to wait for the server to identify itself.
     *
     * Set to zero to wait indefinitely.
     * @param timeMillis max number of milliseconds to wait for a server to identify itself
     */
    void setMaxServerInfoWaitMs(long timeMillis);

    /**
     * Gets the timeout which a client waits for a server to
     * deliver a response on a clock manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @return max number of milliseconds we wait for a server to respond
     */
    long getClockManagerServerResponseTimeoutMs();

    /**
     * Sets the timeout which a client waits for a server to
     * deliver a response on a clock manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @param timeMillis max number of milliseconds to wait for a server to respond
     */
    void setClockManagerServerResponseTimeoutMs(long timeMillis);

    /**
     * Gets the timeout which a client waits for a server to
     * deliver a response on a file manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @return max number of milliseconds we wait for a server to respond
     */
    long getFileManagerServerResponseTimeoutMs();

    /**
     * Sets the timeout which a client waits for a server to
     * deliver a response on a file manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @param timeMillis max number of milliseconds to wait for a server to respond
     */
    void setFileManagerServerResponseTimeoutMs(long timeMillis);

    /**
     * Gets the timeout which a client waits for a server to
     * deliver a response on a media manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @return max number of milliseconds we wait for a server to respond
     */
    long getMediaManagerServerResponseTimeoutMs();

    /**
     * Sets the timeout which a client waits for a server to
     * deliver a response on a media manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @param timeMillis max number of milliseconds to wait for a server to respond
     */
    void setMediaManagerServerResponseTimeoutMs(long timeMillis);

    /**
     * Gets the timeout which a client waits for a server to
     * deliver a response on an encoding manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @return max number of milliseconds we wait for a server to respond
     */
    long getEncodingManagerServerResponseTimeoutMs();

    /**
     * Sets the timeout which a client waits for a server to
     * deliver a response on an encoding manager request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @param timeMillis max number of milliseconds to wait for a server to respond
     */
    void setEncodingManagerServerResponseTimeoutMs(long timeMillis);

    /**
     * Gets the timeout which a monitor waits for a server to
     * deliver a response on a performance monitor request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @return max number of milliseconds we wait for a server to respond
     */
    long getPerformanceMonitorServerResponseTimeoutMs();

    /**
     * Sets the timeout which a monitor waits for a server to
     * deliver a response on a performance monitor request, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @param timeMillis max number of milliseconds to wait for a server to respond
     */
    void setPerformanceMonitorServerResponseTimeoutMs(long timeMillis);

    /**
     * Gets the timeout which a client waits for a server to make
     * an acquired FTP connection available, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @return timeout in milliseconds
     * @see #setFtpConnectionAcquisitionTimeoutMs(long)
     */
    long getFtpConnectionAcquisitionTimeoutMs();

    /**
     * Sets the timeout which a client waits for a server to make
     * an acquired FTP connection available, in milliseconds.
     *
     * Set to zero to wait indefinitely.
     *
     * @param timeoutMs timeout in milliseconds
     * @see #getFtpConnectionAcquisitionTimeoutMs()
     */
    void setFtpConnectionAcquisitionTimeoutMs(long timeoutMs);
}
