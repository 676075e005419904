package com.ixvitix.api.util;

/**
 * Lifecycle of a manager of a server connection: initialized once it is created, destroyed when the
 * connection goes down.
 */
public interface ManagerLifecycle
{
    void initialize();

    /**
     * @param connectionStable true when the connection is still up, so the manager may still talk to the
     *                         server while it shuts down
     */
    void destroy(boolean connectionStable);
}
