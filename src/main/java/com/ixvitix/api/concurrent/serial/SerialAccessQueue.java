package com.ixvitix.api.concurrent.serial;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

/**
 * Contract behind SerialAccess, which delegates every static call to the installed instance.
 */
public interface SerialAccessQueue {

    /**
     * The blocking variants use this to decide between running the task inline, refusing, or
     * queuing it and waiting.
     */
    boolean isHandlerThread();

	/** See {@link SerialAccess#invokeLater(Runnable)} */
    void invokeLater(Runnable runnable);

    /**
     * If the queue handler is the current thread then execute the provided code now,
     * otherwise deliver to the queue.
     * @param runnable the code to execute
     */
    void invokeNowOrLater(Runnable runnable);

	/** See {@link SerialAccess#invokeInBucket(Runnable)} */
	void invokeInBucket(Runnable runnable);

	/** See {@link SerialAccess#invokeMixed(Runnable)} */
    void invokeMixed(Runnable runnable) throws InterruptedException, InvocationTargetException;

	/** See {@link SerialAccess#invokeAndWait(Runnable)} */
    void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException;

	/** See {@link SerialAccess#invokeAndWaitQuiet(Runnable)} */
    void invokeAndWaitQuiet(Runnable runnable);

    /** See {@link SerialAccess#invokeAndWaitQuietInterruptibly(Runnable)} */
    void invokeAndWaitQuietInterruptibly(Runnable runnable) throws InterruptedException;

    /** See {@link SerialAccess#invokeMixed(Callable)} */
    <V> V invokeMixed(Callable<V> callable) throws InterruptedException, InvocationTargetException;

    /** See {@link SerialAccess#invokeAndWait(Callable)} */
    <V> V invokeAndWait(Callable<V> callable) throws InterruptedException, InvocationTargetException;

    /** See {@link SerialAccess#invokeAndWaitQuiet(Callable)} */
    <V> V invokeAndWaitQuiet(Callable<V> callable);

    /** See {@link SerialAccess#invokeAndWaitQuietInterruptibly(Callable)} */
    <V> V invokeAndWaitQuietInterruptibly(Callable<V> callable) throws InterruptedException;

	/**
	 * SerialAccess calls this once, after detaching the queue, so it receives no new static calls.
	 */
	void shutdown();
}
