package com.ixvitix.api.concurrent.serial;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Static class for providing access to the {@link SerialAccessQueue}.
 */
public final class SerialAccess {

    private SerialAccess() {
    }

    /**
     * {@link SerialAccessQueue} instance reference.
     */
    private static final AtomicReference<SerialAccessQueue> queue = new AtomicReference<>();

    /* Initialization methods */

    /**
     * Initializes this class with a newly-created default implementation
     * of {@link SerialAccessQueue} and starts it.
     *
     * @throws IllegalStateException if the class has already been initialized
     */
    public static void initDefault() {
        final DefaultSerialAccessQueue newQueue = new DefaultSerialAccessQueue();
        // The queue is published before start. Tasks queued in that window wait until the
        // dispatcher thread is running.
        final boolean wasNull = queue.compareAndSet(null, newQueue);
        if (!wasNull) {
        	throw new IllegalStateException("Already initialized");
        }
    	// start runs only for the instance that won the compareAndSet, so a losing call never
    	// starts a thread.
    	newQueue.start();
    }

    /**
     * Initializes this class with the given implementation of
     * {@link SerialAccessQueue}.
     *
     * @param aQueue the queue implementation
     * @throws IllegalStateException if the class has already been initialized
     */
    public static void initWith(final SerialAccessQueue aQueue) {
        // The given queue is stored unchanged and not started here.
        final boolean wasNull = queue.compareAndSet(null, aQueue);
        if (!wasNull) {
        	throw new IllegalStateException("Already initialized");
        }
    }

    /**
     * Returns the current {@link SerialAccessQueue} object.
     *
     * @return current queue object
     */
    public static SerialAccessQueue getQueue() {
    	// Returns null before initialization and after shutdown.
    	return queue.get();
    }

    /**
     * Determines if the current thread is the one that all single-threaded
     * operations are expected to be performed on.
     * @return {@code true} if the current thread is a handler thread,
     *         {@code false} otherwise
     */
    public static boolean isHandlerThread() {
        // Every static call goes through queue.get(), so calling any of them before initialization
        // or after shutdown throws NullPointerException.
        return queue.get().isHandlerThread();
    }

	/* Public utility methods */

    /**
     * Schedules a task for execution.
     * Note that this method is asynchronous.
     * @param runnable the task to execute
     */
    public static void invokeLater(final Runnable runnable) {
    	queue.get().invokeLater(runnable);
    }

    /**
     * Schedules a task for execution that can be held in a bucket,
     * i.e. grouped with other tasks submitted before the bucket is
     * flushed and executed together with them.
     * @param runnable the task to execute
     */
    public static void invokeInBucket(final Runnable runnable) {
    	// Many calls between flushes cost only one queued task.
    	queue.get().invokeInBucket(runnable);
    }

    /**
     * Performs a mixed invocation: if the caller is a handler thread,
     * the task is executed directly, otherwise it is scheduled and
     * waited for.
     *
     * @param runnable the task to execute
     * @throws InterruptedException if the current thread is
     *         interrupted while waiting
     * @throws InvocationTargetException if the task causes an exception
     */
    public static void invokeMixed(final Runnable runnable) throws InterruptedException, InvocationTargetException {
    	// This variant is allowed on the handler thread, unlike invokeAndWait.
    	queue.get().invokeMixed(runnable);
    }

    /**
     * Schedules the task for execution and blocks until the execution completes.
     *
     * @param runnable the task to execute
     * @throws InterruptedException if the current thread is
     *         interrupted while waiting
     * @throws InvocationTargetException if the task causes an exception
     * @throws com.ixvitix.api.error.IllegalUsageError if called on the handler thread
     */
    public static void invokeAndWait(final Runnable runnable) throws InterruptedException, InvocationTargetException {
    	// Calling this on the handler thread throws the error; use invokeMixed there instead.
    	queue.get().invokeAndWait(runnable);
    }

    /**
     * Schedules a task for execution and blocks until it completes.
     * The method is uninterruptible whatever the caller code is.
     *
     * @param runnable the task to execute
     * @throws TaskExecutionException if the task causes an exception
     */
    public static void invokeAndWaitQuiet(final Runnable runnable) {
    	// On the handler thread the task runs inline.
    	queue.get().invokeAndWaitQuiet(runnable);
    }

    /**
     * Schedules a task for execution and blocks until it completes.
     * The method is interruptible.
     *
     * @param runnable the task to execute
     * @throws InterruptedException if the current thread is
     *         interrupted while waiting
     */
    public static void invokeAndWaitQuietInterruptibly(final Runnable runnable) throws InterruptedException {
    	queue.get().invokeAndWaitQuietInterruptibly(runnable);
    }

    /**
     * Performs a mixed invocation: if the caller is a handler thread,
     * the task is executed directly, otherwise it is scheduled and
     * waited for.
     *
     * @param <V> the result type of method {@code call}
     * @param callable the task to execute with the result
     * @return the result of the task execution
     * @throws InterruptedException if the current thread is
     *         interrupted while waiting
     * @throws InvocationTargetException if the task causes an exception
     */
    public static <V> V invokeMixed(final Callable<V> callable) throws InterruptedException, InvocationTargetException {
    	// Failures from the callable arrive wrapped in InvocationTargetException.
    	return queue.get().invokeMixed(callable);
    }

    /**
     * Schedules a task for execution and blocks until the execution completes.
     *
     * @param <V> the result type of method {@code call}
     * @param callable the task to execute with the result
     * @return the result of the task execution
     * @throws InterruptedException if the current thread is
     *         interrupted while waiting
     * @throws InvocationTargetException if the task causes an exception
     * @throws com.ixvitix.api.error.IllegalUsageError if called on the handler thread
     */
    public static <V> V invokeAndWait(final Callable<V> callable) throws InterruptedException, InvocationTargetException {
    	return queue.get().invokeAndWait(callable);
    }

    /**
     * Schedules a task for execution and blocks until it completes.
     * The method is uninterruptible whatever the caller code is.
     *
     * @param <V> the result type of method {@code call}
     * @param callable the task to execute with the result
     * @return the result of the task execution
     * @throws TaskExecutionException if the task causes an exception
     */
    public static <V> V invokeAndWaitQuiet(final Callable<V> callable) {
    	// Checked exceptions from the callable arrive wrapped in TaskExecutionException.
    	return queue.get().invokeAndWaitQuiet(callable);
    }

    /**
     * Schedules a task for execution and blocks until it completes.
     * The method is interruptible.
     *
     * @param <V> the result type of method {@code call}
     * @param callable the task to execute with the result
     * @return the result of the task execution
     * @throws InterruptedException if the current thread is
     *         interrupted while waiting
     * @throws TaskExecutionException if the task causes an exception
     */
    public static <V> V invokeAndWaitQuietInterruptibly(final Callable<V> callable) throws InterruptedException {
    	return queue.get().invokeAndWaitQuietInterruptibly(callable);
    }

    /**
     * Detaches the current queue, if any, and shuts it down.
     */
    public static void shutdown() {
    	// getAndSet detaches the queue first, so only one caller gets the instance and runs its
    	// shutdown. Later calls do nothing.
    	final SerialAccessQueue last = queue.getAndSet(null);
    	if (last != null) {
        	last.shutdown();
        }
    }
}
