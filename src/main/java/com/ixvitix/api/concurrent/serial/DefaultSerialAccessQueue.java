/*
 * Runs queued tasks one at a time on a single dispatcher thread fed by an unbounded blocking
 * queue. An atomic reference holds the dispatcher, and it both defines the handler thread and
 * keeps the dispatcher looping. stop clears the reference and interrupts the thread so the loop
 * exits; shutdown then drops whatever was still queued.
 */
package com.ixvitix.api.concurrent.serial;

import com.ixvitix.api.util.ApiUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSerialAccessQueue extends AbstractSerialAccessQueue {

	private static final Logger log = LoggerFactory.getLogger(DefaultSerialAccessQueue.class);

	private final class Dispatcher extends Thread {

		private Dispatcher() {
			super("SerialAccessQueueDispatcher");
			setUncaughtExceptionHandler((t, e) -> log.error("Exception in dispatcher thread ["+t.getName()+"]", e));
		}

		@Override
		public void run() {
			// stop nulls the reference before interrupting, so the interrupt that wakes take leads
			// straight to a failed loop check and the thread exits.
			while (Thread.currentThread() == dispatcher.get()) {
				Runnable task;
				try {
					task = tasks.take();
				} catch (InterruptedException ex) {
					log.trace("Interrupted", ex);
					continue;
				}
				// After one blocking take, queued tasks are drained with non-blocking poll.
				// Checking the interrupt between tasks lets stop end the drain without losing a
				// polled task. Errors escape the catch and end the thread through the uncaught
				// handler.
				while (task != null) {
					try {
						task.run();
					} catch (Exception ex) {
						log.error("Task failed", ex);
					}
					if (Thread.interrupted()) {
						break;
					}
					task = tasks.poll();
				}
			}
		}
	}

	private final AtomicReference<Dispatcher> dispatcher = new AtomicReference<>();
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

	public void start() {
		final Dispatcher newDispatcher = new Dispatcher();
		final boolean set = dispatcher.compareAndSet(null, newDispatcher);
		if (!set) {
			throw new IllegalStateException("Already running");
		}
		newDispatcher.start();
	}

	public void stop() {
		final Dispatcher oldDispatcher = dispatcher.getAndSet(null);
		if (oldDispatcher != null) {
			oldDispatcher.interrupt();
			ApiUtils.uninterruptibleJoin(oldDispatcher);
		} else {
			log.debug("Not running");
		}
	}

	public boolean isRunning() {
		return dispatcher.get() != null;
	}

	@Override
	public void shutdown() {
		stop();
		ApiUtils.dropLeftovers(tasks, "unexecuted task");
	}

	@Override
	public boolean isHandlerThread() {
		return Thread.currentThread() == dispatcher.get();
	}

	@Override
	public void invokeLater(Runnable runnable) {
		// The queue has no set capacity, so offer fails only at Integer.MAX_VALUE tasks; tasks
		// offered before start or after stop wait in the queue.
		final boolean accepted = tasks.offer(runnable);
		if (!accepted) {
			throw new TaskRejectedException("Task queue is full");
		}
	}
}
