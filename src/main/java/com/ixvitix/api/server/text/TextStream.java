package com.ixvitix.api.server.text;

import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;

import java.net.InetSocketAddress;

/**
 * Handles the reading and writing of a text stream.
 */
public interface TextStream
{
    /**
     * @return the socket address of this text stream
     */
    InetSocketAddress getClientSocketAddress();

    /**
     * @return a string that uniquely identifies this client
     */
    String getClientId();

    /**
     * Indicates that, for the remaining course of this connection's lifetime,
     * the use of this connection might lead to expected errors.
     */
    void expectErrors();

    /**
     * Terminates this text stream's connnection, and frees all resources used
     * by this text stream.
     *
     * @param finishSenders whether to write all remaining contents in the write
     * queue into the stream before closing the socket
     */
    void destroy(boolean finishSenders);

    /**
     * Fetches whether the socket reading stream should be
     * profiling its performance.
     *
     * This does not affect logging levels; profiling builds on
     * regular logging severity.
     *
     * @return whether the reader should profile its performance
     */
    boolean isProfilingEnabled();

    /**
     * Specifies whether the socket reading stream should be
     * profiling its performance.
     *
     * This does not affect logging levels; profiling builds on
     * regular logging severity.
     *
     * @param profilingEnabled whether the reader should profile its performance
     */
    void setProfilingEnabled(boolean profilingEnabled);

    /**
     * @return a non-negative integer signifying the number of
     * milliseconds to use for socket read timeouts; 0 indicates timeout
     * is disabled (blocking timeout)
     */
    int getSocketTimeoutMs();

    /**
     * @param socketTimeoutMs a non-negative integer signifying the number
     * of milliseconds to use for socket read timeouts
     */
    void setSocketTimeoutMs(int socketTimeoutMs);

    /**
     * Sends the specified command. The method returns after the command
     * is enqueued on the write queue to be marshalled out
     * onto the socket at a later point in time.
     *
     * @param command the command to send
     * @param waitMs the number of milliseconds to wait to enqueue the data
     * @param interruptible whether waiting to enqueue may be interrupted
     * @param failureResponse the response to give on enqueue failure
     * @param failureAction the action to take on enqueue failure
     *
     * @return true if the command was enqueued
     *
     * @throws InterruptedException if interrupted while waiting to enqueue
     */
    boolean sendCommand(String command, long waitMs, boolean interruptible,
                             OnFailureResponse failureResponse, OnFailureAction failureAction)
        throws InterruptedException;
}
