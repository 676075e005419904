package com.ixvitix.api.server.connection;

/**
 * Interceptor for server connections states. Can for example be used to block
 * a connection attempt while a restart progresses.
 */
public interface ServerConnectionInterceptor {

    /**
     * Method invoked during connecting to a server.
     *
     * This method call blocks until it is allowed to proceed. The return value of it indicates
     * whether we should continue trying to connect, or if the connecting should stop.
     *
     * @return true if connecting is to proceed, false if it should stop
     */
    boolean duringConnect(ServerConnection serverConnection) throws InterruptedException;

    /**
     * Method invoked during a disconnect.
     *
     * If the server must be disconnected before the interceptor allows to continue with
     * the processing of the disconnect, this call will block until the server is disconnected
     *
     * @return true if disconnecting is to proceed, false if it should stop
     */
    boolean duringDisconnect(ServerConnection serverConnection);

}
