package com.ixvitix.api.server.common;

/**
 * Interface for logging incoming and outgoing data<br/>
 * The class can also control which log level is used
 */
public interface CommunicationLogger<I,O> {
    /**
     * Return the remote address with addition fields for padding
     */
    String getRemoteAddress();

    /**
     * Per-direction switch; the default implementation logs no outgoing data while it is off.
     */
    boolean isOutgoingEnabled();

    void setOutgoingEnabled(boolean enabled);

    /**
     * Per-direction switch; the default implementation logs no incoming data while it is off.
     */
    boolean isIncomingEnabled();

    void setIncomingEnabled(boolean enabled);

    /**
     * Log an item being sent
     *
     * @param data The data to log
     */
    void logOutgoing(O data);

    /**
     * Log an item being received
     *
     * @param data The data to log
     */
    void logIncoming(I data);
}
