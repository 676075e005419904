package com.ixvitix.api.server.connection.stateful;

/**
 * Lifecycle of a StatefulConnection. DISCONNECTED may be followed by a new connect, but DESTROYED
 * is final.
 */
public enum ConnectionState {
    /**
     * Not yet connected.
     */
    NEW,
    /**
     * In the process of connecting.
     */
    CONNECTING,
    /**
     * Connected.
     */
    CONNECTED,
    /**
     * In the process of disconnecting.
     */
    DISCONNECTING,
    /**
     * After disconnecting, the abstract conn. can be reconnected.
     */
    DISCONNECTED,
    /**
     * After destroying, the abstract conn. cannot be reused anymore.
     */
    DESTROYED
}
