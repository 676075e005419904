/*
 * Fans one transfer's progress out to several monitors. Each size update goes to every delegate in
 * array order. The transfer counts as cancelled as soon as any delegate reports it.
 */
package com.ixvitix.api.server.connection.transfer;

public class TranferMonitorSplitter implements TransferMonitor {

    private final TransferMonitor[] delegates;

    public TranferMonitorSplitter(TransferMonitor... delegates) {
        this.delegates = delegates;
    }

    @Override
    public boolean isCancelled() {
        // With an empty delegate array this returns false, and the setters do nothing.
        for (TransferMonitor delegate : delegates) {
            if (delegate.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTotalBytes(long bytes) {
        for (TransferMonitor delegate : delegates) {
            delegate.setTotalBytes(bytes);
        }
    }

    @Override
    public void setTransferredBytes(long bytes) {
        for (TransferMonitor delegate : delegates) {
            delegate.setTransferredBytes(bytes);
        }
    }
}
