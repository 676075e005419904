/*
 * Carries the indexes of counters that gained samples in one refresh; the constructor copies them
 * into an unmodifiable list, so later changes to the caller's collection do not show through.
 */
package com.ixvitix.api.server.performance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public final class PerformanceTrackerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<Integer> changedCounters;

    public PerformanceTrackerEvent(Object source, Collection<Integer> changedCounters) {
        super(source);
        this.changedCounters = Collections.unmodifiableList(new ArrayList<Integer>(changedCounters));
    }

    public List<Integer> getChangedCounters() {
        return changedCounters;
    }
}
