/*
 * Adds blocking waits to a message trap by keeping all completion state in a private
 * AbstractWaitableObject subclass, which raises this package's cancellation and timeout
 * exceptions. trap runs the subclass's doTrap and marks the trap satisfied when doTrap returns
 * true. If doTrap throws a RuntimeException, trap cancels with the exception text and then
 * rethrows. The four wait methods differ only in the interruptible and soft-timeout flags they
 * pass to waitUntilDone. A trapper death notice cancels the trap with a reason.
 */
package com.ixvitix.api.server.message;

import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.common.AbstractWaitableObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trap server messages and provides waiting utility methods
 *
 */
public abstract class AbstractWaitableServerMessageTrap
    extends AbstractServerMessageTrap
    implements WaitableServerMessageTrap {

    private static final Logger log = LoggerFactory.getLogger(AbstractWaitableServerMessageTrap.class);

    /***************************************************************************
    *                                                                         *
    * Private builtin classes                                                 *
    *                                                                         *
    **************************************************************************/

    private class WaitableSupport
        extends AbstractWaitableObject {

        /**
         * Turns a cancellation, with its message, into the unchecked
         * ServerMessageTrapCanceledException.
         */
        @Override
        protected void throwCancellationException(String cancelMessage) {
            throw new ServerMessageTrapCanceledException(cancelMessage);
        }

        /**
         * Reports a timeout as ServerMessageTrapTimeoutException, with the time put in the text as
         * milliseconds; for example, 500 gives "Timeout after 500 ms".
         */
        @Override
        protected void throwTimeoutException(long time) {
            throw new ServerMessageTrapTimeoutException("Timeout after " + time + " ms");
        }

        // Elevate access
        @Override
        protected void cancel(String message) {
            super.cancel(message);
        }

        // Elevate access
        @Override
        protected void satisfy() {
            super.satisfy();
        }

        // Elevate access
        @Override
        protected boolean waitUntilDone(long waitMs, boolean interruptible, boolean softTimeout)
            throws InterruptedException {
            return super.waitUntilDone(waitMs, interruptible, softTimeout);
        }
    } // class WaitableSupport


    /***************************************************************************
    *                                                                         *
    * Private fields                                                          *
    *                                                                         *
    **************************************************************************/
    private final WaitableSupport waitableSupport = new WaitableSupport();


    /***************************************************************************
    *                                                                         *
    * Constructors                                                            *
    *                                                                         *
    **************************************************************************/

    public AbstractWaitableServerMessageTrap(ServerMessageMatcher matcher) {
        // A null matcher is allowed and makes the trap accept every message.
        super(matcher);
    }


    /***************************************************************************
    *                                                                         *
    * WaitableObject implementation                                           *
    *                                                                         *
    **************************************************************************/
    @Override
    public final boolean isDone() {
        // The state queries are final and all read the one support object, so a subclass cannot
        // report a state different from what the waits use.
        return waitableSupport.isDone();
        }

    @Override
    public final boolean isSatisfied() {
        return waitableSupport.isSatisfied();
    }

    @Override
    public final boolean isCanceled() {
        return waitableSupport.isCanceled();
    }

    @Override
    public final void cancel() {
        waitableSupport.cancel();
    }

    /**
     * Protected, so only this class and subclasses can cancel with a reason; the reason is the
     * text handed to throwCancellationException.
     */
    protected final void cancel(String message) {
        waitableSupport.cancel(message);
    }

    /**
     * Lets a subclass complete the trap directly, outside of trap.
     */
    protected final void satisfy() {
        waitableSupport.satisfy();
    }

    /**
     * Final so that every trapped message goes through the satisfy and cancel steps below; the
     * return value is doTrap's verdict.
     */
    @Override
    public final boolean trap(ServerMessage message) {

        try {
            boolean wasSatisfied = doTrap(message);
            if ( wasSatisfied ) {
                // Only a true result completes the trap; false leaves it open for further
                // messages.
                this.satisfy();
                }

            return wasSatisfied;
            }
        catch ( RuntimeException ex ) {
            log.trace("Exception from trap", ex);

            // Cancel as the trap threw an exception
            this.cancel("Trap threw exception: " + ex.getMessage());
            // The exception still reaches the caller of trap after the cancel; for example,
            // IllegalStateException("bad") leaves the cancel message "Trap threw exception: bad".
            throw ex;
            }
        }

    /**
     * Returns true when the message completes the trap; a thrown RuntimeException cancels the
     * trap.
     */
    protected abstract boolean doTrap(ServerMessage message);

    @Override
    public void onTrapperDeath(final String reason) {
        // For example, reason "closed" gives the cancel message "Trap manager no longer functions
        // [closed]".
        cancel("Trap manager no longer functions [" + reason + "]");
    }

    /***************************************************************************
    *                                                                         *
    * WaitableServerMessageTrap interface                                     *
    *                                                                         *
    **************************************************************************/

    @Override
    public void waitUntilSatisfied(long waitMs) {
        try {
        // The flags are (interruptible, softTimeout), and both are false here.
        waitableSupport.waitUntilDone(waitMs, false, false);
    }
        catch ( InterruptedException ex ) {
            // The checked exception is still declared by waitUntilDone, so any that escapes is
            // wrapped in the unchecked UnexpectedInterruptError.
            throw new UnexpectedInterruptError(ex);
        }
    }

    @Override
    public void waitUntilSatisfiedInterruptibly(long waitMs)
            throws InterruptedException {
        waitableSupport.waitUntilDone(waitMs, true, false);
    }

    @Override
    public boolean softWaitUntilSatisfied(long waitMs) {
        try {
        // Soft timeout: the boolean from waitUntilDone is returned unchanged to the caller.
        return waitableSupport.waitUntilDone(waitMs, false, true);
    }
        catch ( InterruptedException ex ) {
            throw new UnexpectedInterruptError(ex);
        }
    }

    @Override
    public boolean softWaitUntilSatisfiedInterruptibly(long waitMs)
            throws InterruptedException {
        return waitableSupport.waitUntilDone(waitMs, true, true);
    }

    }
