package com.ixvitix.api.server.common;

import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;
import com.ixvitix.api.server.connection.ServerConnectionException;
import com.ixvitix.api.server.connection.ServerConnectionTimeoutException;
import com.ixvitix.api.server.connection.ServerConnectionWouldBlockException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation for enqueuing items to a blocking queue with various parameters
 */
public abstract class AbstractEnqueuer<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractEnqueuer.class);

    /**
     * Threads currently blocked trying to enqueue, guarded by the set's own monitor. end()
     * interrupts them and waits until the set is empty.
     */
    private final Set<Thread> awaitingWriters;
    private final BlockingQueue<T> queue;

    /**
     * Volatile so enqueuing threads see end() without taking a lock.
     */
    private volatile boolean end;

    public AbstractEnqueuer(BlockingQueue<T> queue) {
        this.awaitingWriters = new LinkedHashSet<Thread>();
        this.queue = queue;
    }

    /**
     * Enqueue the item and wait for the specified period. If the thread is interrupted in the methods sleep,
     * the interrupt is only rethrown if desired<br/>
     * If the enqueuer is ended while waiting, an exception will be thrown
     *
     * @param item The item to enqueue
     * @param waitMs Wait time in milliseconds (negative = forever, 0 = no wait)
     * @param interruptible True if the method should rethrow an interrupt received while waiting for the queue
     * @param onTimeout Response if timed out waiting for an empty slot
     * @param afterTimeoutAction The actions to perform after an applicable timeout
     *
     * @return True if the item was enqueued, false if failed due to timeout and the
     *         parameters defines no exception to be thrown
     *
     * @throws ClosedServerConnectionException If the enqueuer was ended
     * @throws ServerConnectionWouldBlockException If the wait time is zero and the queue cannot accept the item
     * @throws ServerConnectionTimeoutException If timed out waiting
     * @throws InterruptedException If interrupted while waiting and the method is interruptible
     */
    public boolean enqueue(
        T item,
        long waitMs,
        boolean interruptible,
        OnFailureResponse onTimeout,
        OnFailureAction afterTimeoutAction
    ) throws InterruptedException {
        // Enqueueing after ending is illegal
        if (end) throw new ClosedServerConnectionException("The stream is closed or closing");

        final StopWatch sw = new StopWatch();
        sw.start();

        // Fast path: a free slot takes the item without registering as a waiter.
        boolean offered = queue.offer(item);
        if (offered) {
            onSuccess(item);
            return true;
        }

        // A zero wait never blocks. The disconnect action runs before the RETURN or exception
        // response.
        if (waitMs == 0) {
            switch(afterTimeoutAction) {
            case DISCONNECT:
                disconnect(new ServerConnectionException("Failed to immediately add the item to the queue"));
                break;
            default: break;
            }

            switch(onTimeout) {
            case RETURN: return false;
            default:
                throw new ServerConnectionWouldBlockException("Adding the item to the queue would block");
            }
        }

        // Registration lets end() interrupt this thread while it blocks on the queue.
        synchronized (awaitingWriters) {
            if (end) throw new ClosedServerConnectionException("The stream is closed or closing");
            awaitingWriters.add(Thread.currentThread());
        }

        try {
            for (;;) {
                try {
                    // A negative wait blocks in put() until space frees up. Only an interrupt
                    // leaves it.
                    if (waitMs < 0) {
                        queue.put(item);
                        onSuccess(item);
                        return true;
                    }

                    // Time left is measured from the start, so a retry after an ignored interrupt
                    // does not restart the clock. For example, waitMs 500 interrupted at 120 ms
                    // retries with 380 ms.
                    long waitLeft = waitMs - sw.getTime();

                    if (waitLeft <= 0) break;

                    boolean accepted = queue.offer(item, waitLeft, TimeUnit.MILLISECONDS);
                    if (accepted) {
                        onSuccess(item);
                        return true;
                    }

                    break;
                } catch (InterruptedException ex) {
                    if (interruptible) {
                        throw ex;
                    }

                    // The interrupt is swallowed and the loop retries, unless the enqueuer has
                    // been ended.
                    log.warn("Received interrupt, but this method is not interruptible "
                        + "(connection status will be reassessed)", ex);

                    if (end) {
                        throw new ClosedServerConnectionException("The stream is closed or closing");
                    }
                }
            }
        } finally {
            // Removal plus notifyAll wakes end(), which waits for this set to drain.
            synchronized (awaitingWriters) {
                awaitingWriters.remove(Thread.currentThread());
                awaitingWriters.notifyAll();
            }
        }

        final long time = sw.getTime();

        // Reached only after a timed wait ran out. Disconnect runs before RETURN or the exception.
        switch(afterTimeoutAction) {
        case DISCONNECT:
            disconnect(new ServerConnectionException("Failed to add the item to the queue in "
                + waitMs + " ms"));
            break;
        default: break;
        }

        switch(onTimeout) {
        case RETURN: return false;
        default:
            throw new ServerConnectionTimeoutException("Timeout while trying to add the item to the queue, "
                + "after " + time + " ms");
        }
    }

    /**
     * Notify this enqueuer that it is ended and the caller should not wait to add new items
     */
    public void end() {
        // Set before interrupting, so woken writers see the flag and throw instead of retrying.
        end = true;

        synchronized (awaitingWriters) {
            // Interrupt waiters
            for (Thread awaitingWriter : this.awaitingWriters) {
                // The monitor is held while interrupting. wait() below releases it so writers can
                // deregister.
                awaitingWriter.interrupt();
            }

            // Wait for waiters leaving
            while (!awaitingWriters.isEmpty()) {
                try {
                    awaitingWriters.wait();
                } catch (InterruptedException ex) {
                    // Interrupts of the ending thread are ignored; it keeps waiting until all
                    // writers leave.
                    log.warn("Received interrupt, but this method is not interruptible", ex);
                }
            }
        }
    }

    /**
     * Is called in any case where the caller {@link #enqueue(Object, long, boolean, OnFailureResponse, OnFailureAction)}
     * wanted the enqueuer to disconnect the stream<br/>
     * This implementation MUST be idempotent
     */
    protected abstract void disconnect(Exception disconnectException);

    /**
     * Called after an item is successfully added to the queue
     */
    protected void onSuccess(T item) {
    }

    protected boolean hasWaiters() {
        synchronized (awaitingWriters) {
            return !awaitingWriters.isEmpty();
        }
    }
}
