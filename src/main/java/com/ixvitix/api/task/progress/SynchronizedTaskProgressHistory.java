/*
 * Wraps another task progress history so that each of its five calls runs under one private lock
 * and forwards to the delegate, letting several threads update and read the rate without
 * interleaving.
 */
package com.ixvitix.api.task.progress;

/**
 * Synchronized wrapper of task progress history
 */
public class SynchronizedTaskProgressHistory implements TaskProgressHistory {

	/**
	 * Main lock
	 */
	private final Object lock;
	
	/**
	 * Delegate
	 */
	private final TaskProgressHistory delegate;
	
	/**
	 * Constructor
	 * @param delegate Task progress history delegate
	 */
	public SynchronizedTaskProgressHistory(TaskProgressHistory delegate) {
		// A private lock, not this, so outside code cannot hold it.
		lock = new Object();
		this.delegate = delegate;
	}
	
	@Override
	public void updateHistory(long currentValue) {
		synchronized (lock) {
			delegate.updateHistory(currentValue);
		}
	}

	@Override
	public void reset() {
		synchronized (lock) {
			delegate.reset();
		}
	}

	@Override
	public void clear() {
		synchronized (lock) {
			delegate.clear();
		}
	}

	@Override
	public boolean isRateAvailable() {
		synchronized (lock) {
			return delegate.isRateAvailable();
		}
	}

	@Override
	public double getRate() {
		// Reads lock too, since TaskProgressHistoryImpl writes its rate cache when computing the
		// rate.
		synchronized (lock) {
			return delegate.getRate();
		}
	}
}
