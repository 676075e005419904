/*
 * Adds to Transferer a download that takes a check interval and a timeout. Besides IOException, it
 * declares CancellationException and TimeoutException.
 */
package com.ixvitix.api.server.connection.transfer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public interface WaitingTransferer extends Transferer {

    void downloadWhenReady(String relativeSource, File dest, long checkInterval, long timeout,
                           TransferMonitor transferMonitor) throws IOException, CancellationException, TimeoutException;
}
