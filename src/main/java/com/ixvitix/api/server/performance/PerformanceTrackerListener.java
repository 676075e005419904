/*
 * Callback that PerformanceTracker invokes after a refresh adds samples.
 */
package com.ixvitix.api.server.performance;

import java.util.EventListener;

public interface PerformanceTrackerListener extends EventListener {

    public void countersChanged(PerformanceTrackerEvent ev);
}
