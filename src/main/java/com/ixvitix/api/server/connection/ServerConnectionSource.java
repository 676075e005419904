package com.ixvitix.api.server.connection;

import com.ixvitix.api.server.ServerAddress;

/**
 * Object that can provide server connections.
 */
public interface ServerConnectionSource {
    
    /**
     * Provides a connection to the specified server.
     * 
     * @param server address of the server
     * @return a connection to the specified server
     */
    ServerConnection getConnection(ServerAddress server);
}
