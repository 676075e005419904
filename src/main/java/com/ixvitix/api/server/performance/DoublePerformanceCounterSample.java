/*
 * Counter sample holding a primitive double; getValue boxes it on each call, and toString gives
 * "timestamp: value", e.g. "1000: 2.5".
 */
package com.ixvitix.api.server.performance;

/**
 * Sample of a DOUBLE counter.
 */
public class DoublePerformanceCounterSample extends AbstractPerformanceCounterSample {

	private final double value;

	public DoublePerformanceCounterSample(long timestamp, double value) {
		super(timestamp);
		this.value = value;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public double getDoubleValue() {
		return value;
	}

	@Override
	public String toString() {
		return timestamp + ": " + value;
	}
}
