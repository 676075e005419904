/*
 * Pluggable rule that compares client and server info and returns a compatibility decision.
 */
package com.ixvitix.api.server.connection;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.version.ClientInfo;

public interface ServerCompatibilityCheckingStrategy {
    ServerCompatibilityDecision decide(ClientInfo client, ServerInfo server);
}
