/*
 * Reports the failure of a connection thread to a PartialConnectionDeathHandler, naming the
 * connection part that thread served, after logging the throwable at error level.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.connection.ServerConnectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private static final Logger log = LoggerFactory.getLogger(ConnectionUncaughtExceptionHandler.class);
	
	private final Object part;
	private final PartialConnectionDeathHandler deathHandler;
	
	public ConnectionUncaughtExceptionHandler(Object part, PartialConnectionDeathHandler deathHandler) {
		this.part = part;
		this.deathHandler = deathHandler;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		log.error("Uncaught exception in thread [" + t.getName() + "], disconnecting", e);
		// The death handler accepts only an Exception, so an Error or any other non-Exception
		// throwable is first wrapped in a ServerConnectionException.
		if (e instanceof Exception) {
			deathHandler.handleDeathOf(part, (Exception)e);
		} else {
			deathHandler.handleDeathOf(part, new ServerConnectionException("Error in connection", e));
		}
	}
}
