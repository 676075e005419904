/*
 * Base for counter samples that stores a fixed timestamp set once at construction.
 */
package com.ixvitix.api.server.performance;

public abstract class AbstractPerformanceCounterSample implements PerformanceCounterSample {

	protected final long timestamp;
	
	protected AbstractPerformanceCounterSample(long timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}
	
}
