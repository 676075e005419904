/*
 * Callback contract through which a transfer reports its byte counts and polls for cancellation.
 */
package com.ixvitix.api.server.connection.transfer;

public interface TransferMonitor {

    boolean isCancelled();

    void setTotalBytes(long bytes);

    void setTransferredBytes(long bytes);
}
