/*
 * Static helpers shared by the API code. They cover null-safe toString and equality, and waits on
 * sleeps, threads, futures and latches that keep going when interrupted. The future and latch
 * helpers re-set the interrupt flag when they return. There are also close helpers that log
 * IOException instead of throwing, queue draining that logs each dropped item, array
 * concatenation, and one shared Random.
 */
package com.ixvitix.api.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Static utilities */
public final class ApiUtils
{
    private static final Logger log = LoggerFactory.getLogger(ApiUtils.class);

    private static final Random random = new Random();


    private ApiUtils()
    {
    }

    /**
     * A null argument gives the four-character string "null" rather than an exception.
     */
    public static String toString(Object obj)
    {
        return (obj != null) ? obj.toString() : "null";
    }

    /**
     * Two nulls count as equal and one null as unequal. Otherwise the result of o1.equals(o2)
     * decides.
     */
    public static boolean nnEquals(Object o1, Object o2)
    {
        if (o1 == null && o2 == null) {
            return true;
        }
        else if (o1 == null || o2 == null) {
            return false;
        }
        else {
            return o1.equals(o2);
        }
    }

    public static void uninterruptibleSleep(long ms)
    {
        log.debug("Sleeping for {} ms in uninterruptible mode", ms);
        quietUninterruptibleSleep(ms);
        log.debug("Sleep ended");
    }

    /**
     * Sleeps until ms milliseconds have passed on the StopWatch, recomputing the remaining time
     * after every wake-up. For example, with ms = 1000 and an interrupt at 300 ms, the next sleep
     * lasts 700. A zero or negative ms returns at once.
     */
    public static void quietUninterruptibleSleep(long ms)
    {
        StopWatch sw = new StopWatch();
        sw.start();

        // The initializer value is never used, because the loop condition reassigns remaining
        // before each check.
        for (long remaining = ms; (remaining = ms - sw.getTime()) > 0L;)
        {
            try {

                Thread.sleep(remaining);
            }

            catch (InterruptedException ex) {

                log.warn("Interrupt received, but this method is not interruptible", ex);
            }
        }
    }

    /**
     * Returns at once for a null thread. Otherwise it repeats join until join returns normally,
     * logging each interrupt and ignoring it.
     */
    public static void uninterruptibleJoin(Thread thread)
    {
        if (thread == null) {
            return;
        }

        log.debug("Joining thread [{}] in uninterruptible mode", thread.getName());

        StopWatch sw = new StopWatch();
        sw.start();

        while (true)
        {
            try {

                thread.join();
                break;
            }

            catch (InterruptedException ex) {

                log.warn("Interrupt received, but this method is not interruptible", ex);
            }
        }

        log.debug("Join wait for thread [{}] ended in {} ms", thread.getName(), sw.getTime());
    }

    /**
     * Requires a completed future and throws IllegalStateException otherwise. Returns null on
     * normal completion, or the cause unwrapped from ExecutionException. A CancellationException
     * from get is not caught and reaches the caller.
     */
    public static Throwable uninteruptibleExtractException(Future<?> future)
    {
        if (!future.isDone()) {
            throw new IllegalStateException("Future must be done");
        }

        boolean isInterrupted = false;

        try {

            while (true)
            {
                try {
                    future.get();
                    return null;
                }

                catch (InterruptedException ex) {
                    log.trace("Interrupted", ex);
                    log.warn("Interrupt received, but this method is not interruptible");
                    isInterrupted = true;
                }

                catch (ExecutionException ex) {
                    log.trace("Extracted exception", ex);
                    return ex.getCause();
                }
            }
        }

        finally {
            // Interrupts seen while retrying are re-applied once, on the way out, so the caller
            // still sees the thread as interrupted.
            if (isInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A negative limit means waiting until the count reaches zero, with no timeout.
     */
    public static boolean uninteruptibleAwait(CountDownLatch latch)
    {
        return uninteruptibleAwait(latch, -1L);
    }

    /**
     * A negative maxWaitMs waits without limit and returns true. Zero makes a single await(0),
     * which only reports whether the count is already zero. A positive value limits the total
     * wait, so after an interrupt at 200 ms of 500 the retry waits 300. Returns whether the latch
     * reached zero.
     */
    public static boolean uninteruptibleAwait(CountDownLatch latch, long maxWaitMs)
    {
        StopWatch sw = null;
        boolean isInterrupted = false;

        try {

            while (true)
            {
                try {
                    if (maxWaitMs >= 0) {
                        long remainingWaitMs = 0;
                        if (maxWaitMs > 0) {
                            // The StopWatch is created only on the first attempt, so retries
                            // measure from the original start rather than restarting the limit.
                            if (sw == null) {
                                sw = new StopWatch();
                                sw.start();
                            }
                            remainingWaitMs = maxWaitMs - sw.getTime();
                        }
                        return latch.await(remainingWaitMs, TimeUnit.MILLISECONDS);
                    }
                    else {
                        latch.await();
                        return true;
                    }
                }

                catch (InterruptedException ex) {
                    log.warn("Interrupt received, but this method is not interruptible", ex);
                    isInterrupted = true;
                }
            }
        }

        finally {
            if (isInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void quietClose(Selector selector)
    {
        if (selector != null) {
            try {

                selector.close();
            }

            catch (IOException ex) {

                log.warn("Failed to close Selector", ex);
            }
        }
    }

    public static void quietClose(Socket socket)
    {
        if (socket != null) {
            try {

                socket.close();
            }

            catch (IOException ex) {

                log.warn("Failed to close Socket", ex);
            }
        }
    }

    /**
     * A null argument is ignored. An IOException from close is logged with the object's simple
     * class name and is not rethrown.
     */
    public static void quietClose(Closeable closeable)
    {
        if (closeable != null) {
            try {

                closeable.close();
            }

            catch (IOException ex) {

                log.warn("Failed to close " + closeable.getClass().getSimpleName(), ex);
            }
        }
    }

    /**
     * Polls until poll returns null, logging each removed item. Items added while the drain runs
     * are drained too, and a null or empty queue does nothing.
     */
    public static void dropLeftovers(Queue<?> queue, String contentName)
    {
        if (queue != null && !queue.isEmpty()) {
            for (Object droppedItem = queue.poll(); droppedItem != null; droppedItem = queue.poll()) {

                log.warn("Dropping {} [{}]", contentName, droppedItem);
            }
        }
    }

    /**
     * Each item is logged first and then passed to the handler. A null handler only logs.
     */
    public static <T> void dropLeftovers(Queue<T> queue, String contentName, DropHandler<T> handler)
    {
        if (queue != null && !queue.isEmpty()) {
            for (T droppedItem = queue.poll(); droppedItem != null; droppedItem = queue.poll()) {

                log.warn("Dropping {} [{}]", contentName, droppedItem);
                if (handler != null) {
                    handler.drop(droppedItem);
                }
            }
        }
    }

    /**
     * Arrays.copyOf keeps a1's runtime component type. With a1 of length 2 and a2 of length 3, the
     * result has length 5, with a2 at indexes 2 to 4.
     */
    public static <T> T[] arrayMerge(T[] a1, T[] a2)
    {
        T[] mergedArray = Arrays.copyOf(a1, a1.length + a2.length);
        System.arraycopy(a2, 0, mergedArray, a1.length, a2.length);
        return mergedArray;
    }

    /**
     * The same Random instance is returned on every call.
     */
    public static Random getRandom()
    {
        return random;
    }


    /**
     * Define this interface if you want to handle dropped messages, e.g. when a Queue is not empty when a worker thread
     * ends
     * 
     * @param <T> The message type
     */
    public static interface DropHandler<T>
    {

        /**
         * dropLeftovers calls this once for each item it removes from the queue.
         */
        public void drop(T message);
    }
}
