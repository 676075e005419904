package com.ixvitix.api.server.connection.stateful;

import java.util.Observer;

/**
 * Abstraction of a connection with a server.
 */

public interface  StatefulConnection {

    /**
     * Returns the state of this abstract conn.
     */
    public ConnectionState getState();

    /**
     * Returns readiness of this abstract conn.
     */
    public boolean isConnected();

    /**
     * Returns whether this connection is in a stable state.
     */
    public boolean isStable();

    /**
     * Invalidate the conn. so that upcoming calls to isConnected() return false
     */
    public void invalidate();

    /**
     * Whether connection death is expected.
     */
    public boolean isDeathExpected();

    /**
     * Announce that the upcoming connection death is expected.
     */
    public void expectDeath();

    /**
     * Connect to the server synchronously. isConnected() returns true upon successful connection.
     *
     * @return true on success
     */
    public boolean connect();

    /**
     * Connect to the server synchronously, waiting at most for the given time before emitting an interruption.
     *
     * @return true if the connection was completed successfully within the timeout, else false.
     */
    public boolean connect(long timeoutMs);

    /**
     * Connect to the server synchronously, waiting at most for the given time before emitting an interruption.
     * <p>The method can be interrrupted externally by {@link Thread#interrupt()}.</p>
     *
     * @return true if the connection was completed successfully within the timeout, else false.
     */
    public boolean connectInterruptibly(long timeoutMs) throws InterruptedException;

    /**
     * Connect to the server asynchronously.
     */
    public void connectLater();

    /**
     * Connect to the server asynchronously and run the resultHandler's methods depending on the connection result.
     *
     * @param resultHandler a handler for various connection outcomes; the callback upon connection success has no
     * timeout which means it will run until the response arrives or the transport layer discovers that the connection
     * was lost
     */
    public void connectLater(ConnectionAttemptResultHandler resultHandler);

    /**
     * Disconnect from the server synchronously.
     */
    public void disconnect();

    /**
     * Disconnect from the server synchronously, abandoning the disconnection by issuing interrupt after the given timeout.
     */
    public void disconnect(long timeoutMs);

    /**
     * Disconnect from the server synchronously with the given timeout; the wait can be interrupted externally.
     */
    public void disconnectInterruptibly(long timeoutMs) throws InterruptedException;

    /**
     * Disconnect from the server asynchronously.
     */
    public void disconnectLater();

    /**
     * Reconnect to the server.
     *
     * @return true on success
     */
    public boolean reconnect();

    /**
     * Wait for a final state to be reached.
     */
    public void waitFinalState();

    /**
     * Wait at most for the given time for a final state to be reached.
     */
    public void waitFinalStateInterruptibly(long timeoutMs) throws InterruptedException;

    /**
     * Register a connection state observer.
     */
    public void addObserver(Observer observer);

    /**
     * Deregister a connection state observer.
     */
    public void deleteObserver(Observer observer);

    /**
     * Server disconnects and then destroys all of its generated data streams.
     */
    public void destroy();

    /**
     * Add code that is run after destroy()
     */
    public void addPostDestroyHook(Runnable action);
}
