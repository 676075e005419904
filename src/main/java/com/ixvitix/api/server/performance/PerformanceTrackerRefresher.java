/*
 * Runs a daemon thread that calls the tracker's refreshIfNotRefreshing about every delayMs
 * milliseconds, measured from the start of the previous refresh. The timing state and the current
 * thread reference share one lock, and the thread waits on that lock so setDelayMs and restartWait
 * can wake it to recompute its wait. stop clears the thread reference, which the loop checks on
 * each pass, and then interrupts and joins the thread.
 */
package com.ixvitix.api.server.performance;

import com.ixvitix.api.util.ApiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceTrackerRefresher {

    private static final Logger log = LoggerFactory.getLogger(PerformanceTrackerRefresher.class);

    public static final int DEFAULT_DELAY_MS = 200;

    private final PerformanceTracker tracker;
    private final String name;

    private final Object lock = new Object();

    /**
     * Current worker; a running thread exits once this no longer refers to it.
     */
    private RefresherThread thread;
    private int delayMs = DEFAULT_DELAY_MS;

    /**
     * Wall-clock milliseconds of the last refresh start or restartWait call.
     */
    private long lastRefreshTime;

    public PerformanceTrackerRefresher(PerformanceTracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    private class RefresherThread extends Thread {

        private RefresherThread() {
            super("PerformanceTrackerRefresher[" + name + "]");
            setDaemon(true);
            setUncaughtExceptionHandler(
                (Thread t, Throwable e) -> log.error("Uncaught exception in refresher thread", e)
            );
        }

        @Override
        public void run() {
            synchronized (lock) {
                lastRefreshTime = System.currentTimeMillis();
            }
            while (true) {
                synchronized (lock) {
                    // stop sets this to null and start may replace it; reading it under lock makes
                    // the exit decision see the latest value.
                    if (Thread.currentThread() != thread) {
                        break;
                    }
                    int delayToWaitMs = calculateDelayToWaitMs(delayMs, lastRefreshTime);
                    if (delayToWaitMs > 0) {
                        try {
                            // wait releases lock so setDelayMs and restartWait can notify; any
                            // wake-up leads to the recomputation below. On interrupt the loop
                            // restarts and re-checks ownership first.
                            lock.wait(delayToWaitMs);
                        } catch (InterruptedException ex) {
                            log.trace("Interrupted", ex);
                            continue;
                        }

                        // Re-check time since this might have taken a while
                        delayToWaitMs = calculateDelayToWaitMs(delayMs, lastRefreshTime);
                        // If the wake-up came early, for example because restartWait moved
                        // lastRefreshTime forward, the loop waits out the remainder.
                        if (delayToWaitMs > 0) {
                            continue;
                        }
                    }
                    // Recorded before the refresh, so the interval counts from its start; a
                    // refresh longer than delayMs makes the next one start at once.
                    lastRefreshTime = System.currentTimeMillis();
                }
                try {
                    // The refresh runs outside lock, so stop and the setters are not blocked
                    // meanwhile; a null result is ignored.
                    tracker.refreshIfNotRefreshing();
                } catch (InterruptedException ex) {
                    // An interrupt during the refresh, as sent by stop, just loops back to the
                    // ownership check.
                    log.trace("Interrupted", ex);
                } catch (Exception ex) {
                    log.error("Exception during refresh", ex);
                }
            }
        }

        /**
         * Delay 200 with the last refresh 150 ms ago gives 50; 250 ms ago gives -50, clamped to 0.
         * The result lies between 0 and delayMs, so it fits in an int.
         */
        private int calculateDelayToWaitMs(int delayMs, long lastRefresh) {
            long sinceRefreshMs = System.currentTimeMillis() - lastRefresh;
            return (int)Math.max(0, delayMs - sinceRefreshMs);
        }
    }

    /**
     * A repeated start while a thread is running is logged and ignored.
     */
    public void start() {
        log.debug("Trying to start [{}]", this);
        synchronized (lock) {
            if (thread != null) {
                log.warn("Already started");
                return;
            }
            thread = new RefresherThread();
            thread.start();
            log.debug("Successfully started [{}] on thread [{}]", this, thread.getName());
        }
    }

    /**
     * The reference is cleared under lock and the join happens outside it, so the thread can take
     * lock to see it was replaced. When called on the refresher thread itself, no join occurs and
     * the loop exits at its next check.
     */
    public void stop() {
        log.debug("Trying to stop [{}]", this);
        RefresherThread toStop;
        synchronized (lock) {
            if (thread == null) {
                log.warn("Already stopped");
            }
            toStop = thread;
            thread = null;
        }
        if (toStop != null) {
            log.debug("Thread to stop is [{}]", toStop.getName());
            if (toStop != Thread.currentThread()) {
                log.debug("Will interrupt and stop [{}]", toStop.getName());
                toStop.interrupt();
                ApiUtils.uninterruptibleJoin(toStop);
            } else {
                log.debug("Thread is stopping itself");
            }
        }
    }

    public int getDelayMs() {
        synchronized (lock) {
            return delayMs;
        }
    }

    /**
     * Notifying only on a real change wakes the thread so the new delay applies to the wait in
     * progress.
     */
    public void setDelayMs(int delayMs) {
        if (delayMs <= 0) {
            throw new IllegalArgumentException("Delay must be > 0");
        }
        synchronized (lock) {
            if (this.delayMs != delayMs) {
                this.delayMs = delayMs;
                lock.notifyAll();
            }
        }
    }

    /**
     * Moves the next refresh to a full delay from now.
     */
    public void restartWait() {
        synchronized (lock) {
            lastRefreshTime = System.currentTimeMillis();
            lock.notifyAll();
        }
    }
}
