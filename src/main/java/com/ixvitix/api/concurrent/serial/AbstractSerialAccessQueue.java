/*
 * Implements every waiting and mixed invocation method on top of two subclass methods,
 * isHandlerThread and invokeLater. Each call first checks whether it already runs on the handler
 * thread. If so, it runs the task inline or refuses the call; otherwise it wraps the task in a
 * FutureTask, queues it with invokeLater and blocks on get. The variants differ only in how they
 * report task failures (InvocationTargetException or TaskExecutionException) and in whether
 * interrupts reach the caller. Bucketed submissions go through an InvocationBucketingSupport bound
 * to this queue.
 */
package com.ixvitix.api.concurrent.serial;

import com.ixvitix.api.error.IllegalUsageError;
import com.ixvitix.api.error.UnexpectedCancellationError;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSerialAccessQueue implements SerialAccessQueue {

	private static final Logger log = LoggerFactory.getLogger(AbstractSerialAccessQueue.class);

    /**
     * Built with this instance, so every bucket it forms is queued through this object's
     * invokeLater.
     */
    private final InvocationBucketingSupport bucketingSupport = new InvocationBucketingSupport(this);

	@Override
	public void invokeInBucket(final Runnable runnable) {
		bucketingSupport.submit(runnable);
	}

    @Override
	public void invokeMixed(final Runnable runnable) throws InterruptedException, InvocationTargetException {
		// On the handler thread the runnable runs inline, and Thread.interrupted both tests and
		// clears the flag. An interrupt pending on entry skips the task; one raised during the
		// task is reported after it has already run. A RuntimeException from the runnable
		// propagates unwrapped here.
		if (isHandlerThread()) {
			if (Thread.interrupted()) {
				throw new InterruptedException("Interrupt pending on entry");
			}
			runnable.run();
			if (Thread.interrupted()) {
				throw new InterruptedException("Interrupt pending on exit");
			}
		} else {
			final FutureTask<Void> task = new FutureTask<>(runnable, null);
			invokeLater(task);
			try {
				task.get();
			} catch (CancellationException ex) {
				throw new UnexpectedCancellationError(ex);
			} catch (ExecutionException ex) {
				// The InvocationTargetException wraps the ExecutionException itself, so the task's
				// own exception sits one cause further down.
				throw new InvocationTargetException(ex, TASK_EXECUTION_FAILED_MSG);
			}
		}
	}

    @Override
	public void invokeAndWait(final Runnable runnable) throws InterruptedException, InvocationTargetException {
		if (isHandlerThread()) {
			// In DefaultSerialAccessQueue only the dispatcher runs queued tasks, so waiting on it
			// for its own queue would never return; this variant therefore rejects the handler
			// thread.
			throw new IllegalUsageError(CANNOT_USE_ON_HANDLER_THREAD_MSG);
		} else {
			final FutureTask<Void> task = new FutureTask<>(runnable, null);
			invokeLater(task);
			try {
				task.get();
			} catch (CancellationException ex) {
				throw new UnexpectedCancellationError(ex);
			} catch (ExecutionException ex) {
				throw new InvocationTargetException(ex, TASK_EXECUTION_FAILED_MSG);
			}
		}
	}

    @Override
	public void invokeAndWaitQuiet(final Runnable runnable) {
		if (isHandlerThread()) {
			runnable.run();
		} else {
			final FutureTask<Void> task = new FutureTask<>(runnable, null);
			invokeLater(task);
			// Each interrupt makes get throw, which clears the flag; the loop logs it and waits
			// again, so the call ends only on completion, failure or cancellation.
			while (true) {
				try {
					task.get();
					return;
				} catch (InterruptedException ex) {
					// Spin
					log.warn("Interrupt received, but this method is not interruptible", ex);
				} catch (CancellationException ex) {
					throw new UnexpectedCancellationError(ex);
				} catch (ExecutionException ex) {
					throw new TaskExecutionException(TASK_EXECUTION_FAILED_MSG, ex);
				}
			}
		}
	}

    @Override
	public void invokeAndWaitQuietInterruptibly(final Runnable runnable) throws InterruptedException {
		if (isHandlerThread()) {
			runnable.run();
		} else {
			final FutureTask<Void> task = new FutureTask<>(runnable, null);
			invokeLater(task);
		    // Unlike the quiet variant, an InterruptedException from get reaches the caller, while
		    // the task stays queued and may still run.
		    try {
				task.get();
			} catch (CancellationException ex) {
				throw new UnexpectedCancellationError(ex);
			} catch (ExecutionException ex) {
				throw new TaskExecutionException(TASK_EXECUTION_FAILED_MSG, ex);
			}
		}
	}

    @Override
	public <V> V invokeMixed(final Callable<V> callable) throws InterruptedException, InvocationTargetException {
		if (isHandlerThread()) {
			try {
				// InterruptedException is rethrown as is. Every other exception, runtime ones
				// included, is wrapped directly, without the ExecutionException layer that the
				// queued path adds.
				return callable.call();
			} catch (InterruptedException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new InvocationTargetException(ex, TASK_EXECUTION_FAILED_MSG);
			}
		} else {
			final FutureTask<V> task = new FutureTask<>(callable);
			invokeLater(task);
			try {
				return task.get();
			} catch (CancellationException ex) {
				throw new UnexpectedCancellationError(ex);
			} catch (ExecutionException ex) {
				throw new InvocationTargetException(ex, TASK_EXECUTION_FAILED_MSG);
			}
		}
	}

    @Override
	public <V> V invokeAndWait(final Callable<V> callable) throws InterruptedException, InvocationTargetException {
		if (isHandlerThread()) {
			throw new IllegalUsageError(CANNOT_USE_ON_HANDLER_THREAD_MSG);
		} else {
			final FutureTask<V> task = new FutureTask<>(callable);
			invokeLater(task);
			try {
				return task.get();
			} catch (CancellationException ex) {
				throw new UnexpectedCancellationError(ex);
			} catch (ExecutionException ex) {
				throw new InvocationTargetException(ex, TASK_EXECUTION_FAILED_MSG);
			}
		}
	}

    @Override
	public <V> V invokeAndWaitQuiet(final Callable<V> callable) {
		if (isHandlerThread()) {
			try {
				// On the handler thread any exception from call, checked or not, becomes a
				// TaskExecutionException with that exception as cause.
				return callable.call();
			} catch (Exception ex) {
				throw new TaskExecutionException(TASK_EXECUTION_FAILED_MSG, ex);
			}
		} else {
			final FutureTask<V> task = new FutureTask<>(callable);
			invokeLater(task);
			while (true) {
				try {
					return task.get();
				} catch (InterruptedException ex) {
					// Spin
					log.warn("Interrupt received, but this method is not interruptible", ex);
				} catch (CancellationException ex) {
					throw new UnexpectedCancellationError(ex);
				} catch (ExecutionException ex) {
					throw new TaskExecutionException(TASK_EXECUTION_FAILED_MSG, ex);
				}
			}
		}
	}

    @Override
	public <V> V invokeAndWaitQuietInterruptibly(final Callable<V> callable) throws InterruptedException {
		if (isHandlerThread()) {
			try {
				return callable.call();
			} catch (Exception ex) {
				throw new TaskExecutionException(TASK_EXECUTION_FAILED_MSG, ex);
			}
		} else {
			final FutureTask<V> task = new FutureTask<>(callable);
			invokeLater(task);
			try {
				return task.get();
			} catch (CancellationException ex) {
				throw new UnexpectedCancellationError(ex);
			} catch (ExecutionException ex) {
				throw new TaskExecutionException(TASK_EXECUTION_FAILED_MSG, ex);
			}
		}
	}

	@Override
	public void invokeNowOrLater(final Runnable runnable) {
		if (isHandlerThread()) {
			runnable.run();
		} else {
			invokeLater(runnable);
		}
	}

	private static final String CANNOT_USE_ON_HANDLER_THREAD_MSG = "Cannot call this method on the handler thread";

	private static final String TASK_EXECUTION_FAILED_MSG = "Task execution failed";
}
