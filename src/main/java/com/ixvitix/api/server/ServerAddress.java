/*
 * The contract for a server's host, its text and data ports, and its resolution state.
 * Implementations differ in when the host becomes an InetAddress.
 */
package com.ixvitix.api.server;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public interface ServerAddress extends Serializable {
	
	public static final int DEFAULT_TEXT_PORT = 11000;
	
	/**
	 * The data port defaults to the port just above the text port, 11001.
	 */
	public static final int DEFAULT_DATA_PORT = DEFAULT_TEXT_PORT + 1;
	
	public String getHost();
	
	public int getTextPort();

	public int getDataPort();
	
	boolean isStatic();

	boolean isResolved();

	void ensureResolved() throws UnknownHostException;

	void resolveNow() throws UnknownHostException;

	InetAddress getAddress();

	public String getIp();
	
	public String getStaticDesignation();
	
	InetAddress getBroadcastAddress();
}
