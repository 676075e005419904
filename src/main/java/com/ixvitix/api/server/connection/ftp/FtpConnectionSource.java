package com.ixvitix.api.server.connection.ftp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Every connection handed out must be given back with FtpConnection.close(), or it stays taken and
 * later callers wait for it.
 */
public interface FtpConnectionSource {
	
	/**
	 * Creates a new connection if necessary, opens, and returns it.
	 * 
	 * @return A new open connection.
	 */
	FtpConnection getOpenConnection() throws IOException;
	
	/**
	 * The default timeout for having to wait for an available connection: 10 seconds.
	 */
	final long DEFAULT_CONNECTION_ACQUISITION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10L);
	
	/**
	 * Creates a new connection if necessary, opens, and returns it, but only waits up to a limited amount of time if this
	 * object's maximum connections count has already been reached.
	 * 
	 * @param timeoutMillis The maximum amount of time to wait for an available connection.
	 * @return A new open connection if the maximum number of connections has not yet been reached.
	 */
	FtpConnection getOpenConnection(long timeoutMillis) throws IOException;
}
