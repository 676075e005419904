/*
 * A trap that stores the message handed to it and lets threads block until a message arrives or
 * the trap is canceled. trapped, canceled and cancelMessage are guarded by the private lock, and
 * trap and both cancel forms call notifyAll so that waiters in waitMessage re-check. Once a
 * message is stored, cancel does nothing; once the trap is canceled, trap stores nothing. A later
 * message replaces an earlier one. Every wait method goes through waitMessage, and they differ
 * only in whether interrupts propagate and whether a timeout returns null or throws.
 */
package com.ixvitix.api.server.message;

import com.ixvitix.api.error.UnexpectedInterruptError;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleServerMessageTrap
    extends AbstractServerMessageTrap
    implements WaitableServerMessageTrap {

    private static final Logger log = LoggerFactory.getLogger(SingleServerMessageTrap.class);

    /**
     * A private monitor rather than this, so outside code that synchronizes on the trap cannot
     * hold or wake its waiters.
     */
    private final Object lock = new Object();

    private ServerMessage trapped;
    private boolean canceled;
    private String  cancelMessage;

    public SingleServerMessageTrap(ServerMessageMatcher matcher) {
        super(matcher);
    }

    @Override
    public final boolean trap(ServerMessage message) {

        // null must be refused because trapped == null is the "nothing yet" state that the waits
        // and cancel test.
        if ( message == null ) {
            throw new IllegalArgumentException("Trapped message cannot be null");
            }

        synchronized (lock) {
            if ( !canceled ) {
                // A later message replaces an earlier one; waiters that have already returned keep
                // the message they got.
                trapped = message;
                lock.notifyAll();
                }
                }

        // Always true, even when the message was dropped because the trap is canceled.
        return true;
    }

    // Notifies of trap disconnect
    @Override
    public void onTrapperDeath(final String reason) {
        cancel("Trap manager no longer functions [" + reason + "]");
    }

    /**
     *
     * @throws ServerMessageTrapCanceledException If the trap was canceled
     */
    public final ServerMessage getTrapped() {

        // Does not wait: returns null if nothing has arrived yet, and throws if the trap was
        // canceled.
        synchronized (lock) {
            if ( canceled ) {
                throw new ServerMessageTrapCanceledException(cancelMessage);
                }

            return trapped;
        }

    }

    @Override
    public final boolean isDone() {
        synchronized ( lock ) {
            return trapped != null || canceled;
            }
    }

    @Override
    public final boolean isSatisfied() {
        synchronized ( lock ) {
            return trapped != null;
            }
    }

    @Override
    public final boolean isCanceled() {
        synchronized ( lock ) {
            return canceled;
            }
    }

    @Override
    public final void cancel() {
        synchronized ( lock ) {
            // Only cancel if previously unfinished
            if ( trapped == null ) {
                // This form sets no reason, so waiters get a canceled exception with a null
                // message unless an earlier reasoned cancel stored one.
                canceled = true;
                lock.notifyAll();
                }
            }
    }

    protected final void cancel(final String message) {
        synchronized ( lock ) {
            // Only cancel if previously unfinished
            if ( trapped == null ) {
                // The first reason wins, and a later different one is only logged; for example,
                // cancel("a") then cancel("b") keeps "a".
                if ( cancelMessage == null ) {
                    cancelMessage = message;
                    }
                else if ( !cancelMessage.equals(message) ) {
                    log.warn("Duplicate cancel with message, but message is different");
                    }

                canceled = true;
                lock.notifyAll();
                }
            }
    }

    /**
     * Returns the stored message; throws ServerMessageTrapTimeoutException once waitMs passes, or
     * ServerMessageTrapCanceledException if the trap is canceled first.
     */
    public ServerMessage waitMessage(final long waitMs) {
        try {
        return waitMessage(waitMs, false, false);
    }
        catch ( InterruptedException ex ) {
            throw new UnexpectedInterruptError(ex);
        }
    }

    public ServerMessage waitMessageInterruptibly(final long waitMs)
            throws InterruptedException {
        return waitMessage(waitMs, true, false);
    }

    @Override
    public void waitUntilSatisfied(final long waitMs) {
        try {
        waitMessage(waitMs, false, false);
    }
        catch ( InterruptedException ex ) {
            throw new UnexpectedInterruptError(ex);
        }
    }

    @Override
    public void waitUntilSatisfiedInterruptibly(final long waitMs)
            throws InterruptedException {
        waitMessage(waitMs, true, false);
    }

    @Override
    public boolean softWaitUntilSatisfied(final long waitMs) {
        try {
            final ServerMessage message = waitMessage(waitMs, false, true);
            // null here can only mean a soft timeout, because a cancel throws instead.
            return message != null;
    }
        catch ( InterruptedException ex ) {
            throw new UnexpectedInterruptError(ex);
        }
    }

    @Override
    public boolean softWaitUntilSatisfiedInterruptibly(final long waitMs)
            throws InterruptedException {
        final ServerMessage message = waitMessage(waitMs, true, true);
        return message != null;
    }

    /**
     *
     * @param waitMs Milliseconds to wait at most or less than or equal to zero for infinite
     * @param interruptible If true and interrupted, then rethrow, otherwise just log and ignore interrupt
     * @param softTimeout If true, then throw no exception in the case of wait timeout, i.e. return with null
     * @throws ServerMessageTrapCanceledException If the trap was canceled
     * @throws ServerMessageTrapTimeoutException If the wait timed out and <code>softTimeout == false</code>
     */
    private ServerMessage waitMessage(final long waitMs, final boolean interruptible, final boolean softTimeout)
            throws InterruptedException {

        // The stopwatch starts before the lock is taken, so time spent waiting for the monitor
        // counts against waitMs.
        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        synchronized (lock) {
            // The loop re-checks after every wakeup, spurious or not, and checks for a stored
            // message before the cancel flag.
            while ( trapped == null ) {
                // Check cancel
                if ( canceled ) {
                    // cancelMessage is null when only the reasonless cancel() was used.
                    throw new ServerMessageTrapCanceledException(cancelMessage);
                    }

                try {
                    // Wait
                    if ( waitMs <= 0 ) {
                        // Wait infinetly
                        lock.wait();
                        // Re-check
                        continue;
                    }

                    // Bounded wait
                    final long remaining = waitMs - stopWatch.getTime();

                    // Remaining time is recomputed on each pass, so wakeups never extend the
                    // total; for example, with waitMs 1000 and 400 ms elapsed, the wait is at most
                    // 600 ms more.
                    if ( remaining > 0 ) {
                        lock.wait(remaining);
                        // re-check
                        continue;
                        }

                    // Zero or less remaining means the wait has timed out.
                    if ( softTimeout ) {
                        return null;
                        }
                    // The message reports the actual elapsed time, which can exceed waitMs.
                    throw new ServerMessageTrapTimeoutException("Timeout after " + stopWatch.getTime() + " ms");
                }
                catch ( InterruptedException ex ) {
                    log.trace("Interrupted", ex);
                    // When not interruptible, the interrupt is logged and the loop waits again;
                    // the thread's interrupt flag stays cleared, because wait clears it before
                    // throwing.
                    if ( interruptible ) {
                        // Propagate interrupt
                        throw ex;
                        }
}
                }

            // Reached only once trapped is non-null.
            return trapped;

        } // synchronized (lock)

    } // waitMessage

    @Override
    public String toString() {
        // The matcher may be null, which prints as "SingleServerMessageTrap{null}".
        return "SingleServerMessageTrap{" + getMatcher() + "}";
    }
}
