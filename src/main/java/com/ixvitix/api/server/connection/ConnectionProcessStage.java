package com.ixvitix.api.server.connection;

/**
 * <p>The enumeration constants correspond to the stages traversed
 * when connecting to a server.</p>
 *
 * <ul>
 * <li><code>PRE_INIT</code> indicates that the connection
 *    process has started.
 * <li><code>DATA_CONNECTED</code> indicates that the data connection
 *    is now available.
 *  <li><code>INFO_AVAILABLE</code> indicates that the server
 *     info block is available.
 *  <li><code>TEXT_CONNECTED</code> indicates that the text
 *     connection is now available.
 *  <li><code>FUNCTIONAL</code> indicates that the text connection
 *     is now functional, i.e. available for general purpose
 *     commands.
 *  <li><code>AFTER_FUNCTIONAL</code> indicates that functional
 *     text connection has been confirmed.
 * </ul>
 */
public enum ConnectionProcessStage {
    /**
     * Constants are listed in the order a connection reaches them. Inserting or reordering
     * constants changes ordinal() and compareTo results, so keep the sequence.
     */
    PRE_INIT,
    DATA_CONNECTED,
    INFO_AVAILABLE,
    TEXT_CONNECTED,
    FUNCTIONAL,
    AFTER_FUNCTIONAL
}
