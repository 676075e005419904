/*
 * Moves a local file to or from a relative path, reporting progress through a TransferMonitor and
 * failing with IOException.
 */
package com.ixvitix.api.server.connection.transfer;

import java.io.File;
import java.io.IOException;

public interface Transferer {

    void upload(File source, String relativeDest, TransferMonitor transferMonitor) throws IOException;

    void download(String relativeSource, File dest, TransferMonitor transferMonitor) throws IOException;
}
