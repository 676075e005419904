package com.ixvitix.api.server.performance;

import java.util.concurrent.TimeUnit;

/**
 * Gives access to a server's counter list and to one counter's samples between from and to.
 */
public interface PerformanceMonitor {

	/**
	 * 5 seconds, which is 5000 ms.
	 */
	long DEFAULT_SERVER_RESPONSE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);
	
	PerformanceCounterInfo[] getCounterInfos() throws InterruptedException;
	
	PerformanceCounterSample[] getCounterSamples(PerformanceCounterInfo counterInfo, long from, long to) throws InterruptedException;
	
}
