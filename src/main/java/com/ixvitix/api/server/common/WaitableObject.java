package com.ixvitix.api.server.common;

/**
 * Interface for potentially canceled and done object.
 */
public interface WaitableObject {
    /**
     * Only the queries and cancel are declared here. How done, satisfied and canceled relate is up
     * to each implementation.
     */
    boolean isDone();
    boolean isSatisfied();
    boolean isCanceled();
    void cancel();
}
