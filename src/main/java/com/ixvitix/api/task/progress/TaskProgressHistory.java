package com.ixvitix.api.task.progress;

/**
 * TaskProgressHistoryImpl has no locking of its own; wrap it in SynchronizedTaskProgressHistory or
 * guard every call with one outer lock.
 */
public interface TaskProgressHistory {
	
	/**
	 * Updates history with current value
	 * @param currentValue Current value
	 */
	public void updateHistory(long currentValue);
	
	/**
	 * Resets the last set value, but doesn't clear the history
	 */
	public void reset();
	
	/**
	 * Resets current step and clears history
	 */
	public void clear();
	
	/**
	 * Current rate value is getting updated after each current step
	 * change. In most cases a history long enough to track a meaningful 
	 * value is required before the rate is considered available
	 * 
	 * @return Whether the rate is available
	 */
	public boolean isRateAvailable();
	
	/**
	 * @return Current rate value in units per nanosecond
	 */
	public double getRate();
}
