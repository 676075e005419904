/*
 * Defines one script step that is handed a server connection to send itself through.
 */
package com.ixvitix.api.server.script;

import com.ixvitix.api.server.connection.ServerConnection;

public interface ServerScriptItem {

  void send(ServerConnection connection);
}
