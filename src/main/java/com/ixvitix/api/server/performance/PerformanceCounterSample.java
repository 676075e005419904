package com.ixvitix.api.server.performance;

/**
 * A single counter reading: its timestamp, its value and a double view of it.
 */
public interface PerformanceCounterSample {
	
	long getTimestamp();
	Object getValue();
	double getDoubleValue();
	
}
