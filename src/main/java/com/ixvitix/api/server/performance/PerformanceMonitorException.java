package com.ixvitix.api.server.performance;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Unchecked exception raised when a performance query fails, a response does not match its
 * request, or a sample cannot be parsed.
 */
public class PerformanceMonitorException extends IxvitixApiRuntimeException {

	private static final long serialVersionUID = 1L;
	
	public PerformanceMonitorException() {
		super();
	}
	public PerformanceMonitorException(String message) {
		super(message);
	}
	public PerformanceMonitorException(Throwable cause) {
		super(cause);
	}
	public PerformanceMonitorException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
