package com.ixvitix.api.server.message;

import com.ixvitix.api.server.common.WaitableObject;

/**
 * Combines trap delivery with WaitableObject state, so callers can block until a matching message
 * arrives.
 */
public interface WaitableServerMessageTrap
    extends ServerMessageTrap, WaitableObject {

    // Normal blocking waiting
    void waitUntilSatisfied(final long waitMs);

    // Interruptible waiting
    void waitUntilSatisfiedInterruptibly(final long waitMs)
            throws InterruptedException;

    // Wait, but with soft timeout = no exception on timeout
    boolean softWaitUntilSatisfied(final long waitMs);

    // Interruptible wating, but with soft timeout
    boolean softWaitUntilSatisfiedInterruptibly(final long waitMs)
            throws InterruptedException;
}
