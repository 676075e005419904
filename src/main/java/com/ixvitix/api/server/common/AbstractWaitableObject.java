package com.ixvitix.api.server.common;

import com.ixvitix.api.error.ImplementationError;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation of waitable object
 */
public abstract class AbstractWaitableObject implements WaitableObject {
    private static final Logger log = LoggerFactory.getLogger(AbstractWaitableObject.class);

    private final Object lock;

    /**
     * Satisfied and canceled exclude each other: each transition is ignored once the other has
     * happened. Both are guarded by lock.
     */
    private boolean satisfied;
    private boolean canceled;
    private String cancelMessage;

    public AbstractWaitableObject() {
        this.lock = new Object();
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return satisfied || canceled;
        }
    }

    @Override
    public boolean isSatisfied() {
        synchronized (lock) {
            return this.satisfied;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return this.canceled;
        }
    }

    @Override
    public void cancel() {
        // onCancel() runs outside the lock and only for the first cancel.
        boolean callCancel = false;

        synchronized (lock) {
            if (satisfied) return;

            callCancel = !canceled;

            canceled = true;

            lock.notifyAll();
        }

        if (callCancel) {
            onCancel();
        }
    }

    protected void cancel(String message) {
        boolean callCancel = false;

        synchronized (lock) {
            if (satisfied) return;

            // The first message is kept; a later different message is only logged.
            if (cancelMessage == null) {
                cancelMessage = message;
            } else if (!cancelMessage.equals(message)) {
                log.warn("Duplicate cancel with message, but message is different");
            }

            callCancel = !canceled;

            canceled = true;

            lock.notifyAll();
        }

        if (callCancel) {
            onCancel();
        }
    }

    protected void onCancel() {
    }

    /**
     * Wakes all waiters; ignored if already canceled.
     */
    protected void satisfy() {
        synchronized (lock) {
            if (canceled) return;

            satisfied = true;

            lock.notifyAll();
        }
    }

    /**
     * Wait until satisfied or optionally canceled
     *
     * @param waitMs Wait time in ms (>0 = timeout, <=0 = forever)
     * @param interruptible True if the method shall rethrow any thread interruption
     * @param softTimeout True if timeout should not cause an exception (return status or specific value)
     *
     * @return True if satisfied, false otherwise (if timed out and soft timeout is set)
     *
     * @throws InterruptedException If waiting is stopped by an interrupt
     */
    protected boolean waitUntilDone(
        long waitMs,
        boolean interruptible,
        boolean softTimeout
    ) throws InterruptedException {
        final StopWatch sw = new StopWatch();
        sw.start();
        boolean interrupted = false;

        synchronized (lock) {
            // Satisfaction is checked before cancellation, and the loop absorbs spurious wakeups.
            while (!this.satisfied) {
                if (this.canceled) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throwCancellationException(cancelMessage);

                    // Reached only if a subclass returns instead of throwing.
                    throw new ImplementationError("Report cancellation must throw exception");
                }

                try {
                    if (waitMs <= 0) {
                        lock.wait();
                        continue;
                    }

                    // The deadline counts from the start of the call. For example, waitMs 1000
                    // after 400 ms waits 600 ms more.
                    final long timeLeftMs = waitMs - sw.getTime();
                    if (timeLeftMs > 0) {
                        lock.wait(timeLeftMs);
                        continue;
                    }

                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    if (softTimeout) {
                        return false;
                    } else {
                        // Receives the elapsed time, not the requested wait.
                        throwTimeoutException(sw.getTime());

                        throw new ImplementationError("Report cancellation must throw exception");
                    }
                }
                catch (InterruptedException ex) {
                    log.trace("Interrupted", ex);

                    // A non-interruptible wait keeps waiting and restores the interrupt status
                    // when it returns or throws.
                    if (interruptible) {
                        throw ex;
                    }
                    interrupted = true;
                }
            }

            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }

    /**
     * Called from {@link #waitUntilDone(long, boolean, boolean)} when waiting detects that
     * the object has been canceled
     */
    protected abstract void throwCancellationException(String message);

    /**
     * Called if timeout detected
     */
    protected abstract void throwTimeoutException(long waitMs);
}
