/*
 * Extends the FTP connection contract with an explicit open step and anonymous login constants.
 */
package com.ixvitix.api.server.connection.ftp;

import java.io.IOException;

public interface PhysicalFtpConnection extends FtpConnection {
	
	final static String ANONYMOUS_FTP_USER = "anonymous";
	final static String ANONYMOUS_FTP_PASSWORD = "nobody@mediaserver.example";
	
	/**
	 * FtpConnectionPool calls this lazily in take() when isOpen() is false.
	 */
	void open() throws IOException;
	
}
