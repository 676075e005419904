/*
 * Supplies a Transferer to callers that need to move files.
 */
package com.ixvitix.api.server.connection.transfer;

public interface TransfererFactory {

    Transferer getTransferer();
}
