/*
 * Wraps an optional ConnectionProcessMonitor so that each stage change is debug-logged and then
 * forwarded; a null inner monitor is allowed and turns the wrapper into logging only.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.connection.ConnectionProcessMonitor;
import com.ixvitix.api.server.connection.ConnectionProcessStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProcessMonitorWrapper implements ConnectionProcessMonitor {

	private static final Logger log = LoggerFactory.getLogger(ConnectionProcessMonitorWrapper.class);

	private final ConnectionProcessMonitor inner;

	public ConnectionProcessMonitorWrapper(ConnectionProcessMonitor inner) {
		this.inner = inner;
	}

	@Override
	public void setStage(ConnectionProcessStage stage) {
		log.debug("Reached process stage [{}]", stage);
		if (inner != null) {
			inner.setStage(stage);
		}
	}

}
