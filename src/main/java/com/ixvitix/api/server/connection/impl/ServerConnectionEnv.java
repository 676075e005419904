package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.connection.ServerConnectionSettings;
import com.ixvitix.api.server.version.ClientInfo;

/**
 * Server connection environment interface.
 * <p>
 * Contains methods to expose client info to {@link DefaultServerConnection}s.
 * </p>
 */
public interface ServerConnectionEnv extends ServerConnectionSettings {

	/**
	 * Returns the client info
	 * @return client info; not null
	 */
	ClientInfo getClientInfo();
}
