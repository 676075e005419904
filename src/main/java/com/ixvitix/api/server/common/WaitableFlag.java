package com.ixvitix.api.server.common;

import com.ixvitix.api.error.UnexpectedInterruptError;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a boolean flag with lock-based wait capabilities.
 */
public class WaitableFlag {
    private static final Logger log = LoggerFactory.getLogger(WaitableFlag.class);

    /**
     * Waiters block on this private lock rather than on the flag instance, so code outside this
     * class cannot wait on or notify the same monitor.
     */
    private final Object lock = new Object();
    private boolean raised;

    /**
     * Creates a new flag in the <code>down</code> state.
     */
    public WaitableFlag() {
        this(false);
    }

    /**
     * Creates a new flag.
     * @param flag the initial state
     */
    public WaitableFlag(boolean flag) {
        this.raised = flag;
    }

    /**
     * Reports whether this flag is raised (<code>true</code>) or
     * lowered.
     * @return <code>true</code> if this flag is raised
     */
    public boolean isRaised() {
        synchronized (lock) {
            return raised;
        }
    }

    /**
     * Sets the state of the flag.
     * @param flag <code>true</code> if flag should be raised,
     * <code>false</code> if it should be lowered
     */
    public void setRaised(boolean flag) {
        synchronized (lock) {
            this.raised = flag;
            // notifyAll is needed because waiters for the raised state and waiters for the lowered
            // state share one monitor. A single notify could wake a thread that is waiting for the
            // other state.
            lock.notifyAll();
        }
    }

    /**
     * Lifts this flag - equivalent to
     * <code>setRaised(true)</code>.
     */
    public void raise() {
        setRaised(true);
    }

    /**
     * Lowers this flag - equivalent to
     * <code>setRaised(false)</code>.
     */
    public void lower() {
        setRaised(false);
    }

    /**
     * Waits for this flag to be raised (set to <code>true</code>).
     *
     * <p>Usually a hot loop waiting for this flag would be
     * set up to wait for an arbitrary period of time, e.g. one
     * second.</p>
     *
     * @param waitMs the maximum time to wait, or
     * <code>0</code> if this method should wait indefinitely
     * @return <code>true</code> if flag was raised
     * before timeout
     */
    public boolean waitFlagUp(long waitMs) {
        return waitFlag(true, waitMs);
    }

    /**
     * Waits for this flag to be lowered (set to <code>false</code>).
     *
     * <p>Usually a hot loop waiting for this flag would be
     * set up to wait for an arbitrary period of time, e.g. one
     * second.</p>
     *
     * @param waitMs the maximum time to wait, or
     * <code>0</code> if this method should wait indefinitely
     * @return <code>true</code> if flag was lowered
     * before timeout
     */
    public boolean waitFlagDown(long waitMs) {
        return waitFlag(false, waitMs);
    }

    /**
     * Waits for this flag to be set to a specified state.
     *
     * <p>Usually a hot loop waiting for this flag would be
     * set up to wait for an arbitrary period of time, e.g. one
     * second.</p>
     *
     * @param state the expected flag state
     * @param waitMs the maximum time to wait, or
     * <code>0</code> if this method should wait indefinitely
     * @return <code>true</code> if flag had correct state
     * before timeout
     */
    public boolean waitFlag(boolean state, long waitMs) {
        try {
            return waitFlagInternal(state, waitMs, false);
        } catch (InterruptedException ex) {
            // Turns the checked interrupt into an unchecked error. Only the interruptible path
            // lets it out, so this is a fallback.
            throw new UnexpectedInterruptError(ex);
        }
    }

    /**
     * Waits for this flag to be set to a specified state.
     *
     * <p>Usually a hot loop waiting for this flag would be
     * set up to wait for an arbitrary period of time, e.g. one
     * second.</p>
     *
     * @param state the expected flag state
     * @param waitMs the maximum time to wait, or
     * <code>0</code> if this method should wait indefinitely
     * @return <code>true</code> if flag had correct state
     * before timeout
     */
    public boolean waitFlagInterruptibly(boolean state, long waitMs) throws InterruptedException {
        return waitFlagInternal(state, waitMs, true);
    }

    /**
     * A waitMs of zero or below waits with no limit. The loop checks the state again after every
     * wakeup, so spurious wakeups and changes to the other state send the thread back to waiting.
     * If the state already matches on entry, this returns true at once.
     */
    private boolean waitFlagInternal(boolean state, long waitMs, boolean interruptible) throws InterruptedException {
        StopWatch sw = new StopWatch();
        sw.start();
        boolean interrupted = false;

        synchronized (lock) {
            while (raised != state) {
                try {
                    if (waitMs <= 0) {
                        lock.wait();
                    } else {
                        // The time left is measured from the start of the call, so repeated
                        // wakeups never extend the total. For example, with waitMs 1000 and a
                        // wakeup at 300 ms, the next wait is 700 ms.
                        long remaining = waitMs - sw.getTime();
                        if (remaining > 0) {
                            lock.wait(remaining);
                        } else {
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                            return false;
                        }
                    }
                } catch (InterruptedException ex) {
                    log.trace("Interrupted", ex);
                    if (interruptible) {
                        throw ex;
                    }
                    // When not interruptible, the interrupt is logged and the loop keeps waiting
                    // under the same deadline.
                    log.warn("Interrupted, but this operation is not interruptible");
                    interrupted = true;
                }
            }

            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }
}
