package com.ixvitix.api.server.performance;

/**
 * Sample of a counter of any other type, holding the value as the server sent it.
 */
public class GenericPerformanceCounterSample extends AbstractPerformanceCounterSample {

	private final String value;

	public GenericPerformanceCounterSample(long timestamp, String value) {
		super(timestamp);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	/**
	 * @return the value as a number, NaN if it is not one
	 */
	@Override
	public double getDoubleValue() {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException | NullPointerException ex) {
			return Double.NaN;
		}
	}

	@Override
	public String toString() {
		return timestamp + ": " + value;
	}
}
