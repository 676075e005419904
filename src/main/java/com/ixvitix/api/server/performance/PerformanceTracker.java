/*
 * Keeps a local copy of performance counter samples fetched from a PerformanceMonitor, pulling
 * only samples newer than the last one seen for each enabled counter. Counters are addressed by
 * array indexes fixed at construction, and idToIndexMap maps counter ids to those indexes. A
 * refresh snapshots the enabled counters under lock, queries the monitor without holding it, then
 * appends the received samples and advances the timestamps under lock again before notifying
 * listeners with the changed indexes. refreshRunLock serializes whole refreshes, refreshLock
 * guards only the refreshing flag, and lock guards all counter data read by the accessors.
 */
package com.ixvitix.api.server.performance;

import com.ixvitix.api.server.connection.ClosedServerConnectionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceTracker {

    private static final Logger log = LoggerFactory.getLogger(PerformanceTracker.class);

    /**
     * Per-refresh snapshot of one enabled counter; lastTimestamp starts as the stored value, is
     * advanced locally as samples arrive and is committed only in the second locked phase.
     */
    private static class RefreshItem {
        private int counterIndex;
        private PerformanceCounterInfo counterInfo;
        private long lastTimestamp;
    }

    private final PerformanceMonitor monitor;

    /**
     * Guards only the refreshing flag, so isRefreshing can answer while a refresh is running.
     */
    private final Object refreshLock = new Object();
    /**
     * Held for the whole refresh, so at most one refreshInternal runs at a time and later callers
     * block until it ends.
     */
    private final Object refreshRunLock = new Object();
    /**
     * Guards counters, enableds and lastTimestamps, which share indexes.
     */
    private final Object lock = new Object();

    private final EventListenerList eventListenerList = new EventListenerList();

    private boolean refreshing;

    private final PerformanceCounter[] counters;
    private final Map<Long, Integer> idToIndexMap;
    private final boolean[] enableds;
    private final long[] lastTimestamps;

    public PerformanceTracker(PerformanceMonitor monitor) throws InterruptedException {
        this.monitor = monitor;
        synchronized (lock) {
            PerformanceCounterInfo[] counterInfos = monitor.getCounterInfos();
            counters = new PerformanceCounter[counterInfos.length];
            idToIndexMap = new HashMap<Long, Integer>();
            for (int i = 0; i < counterInfos.length; i++) {
                counters[i] = new PerformanceCounter(counterInfos[i]);
                idToIndexMap.put(counterInfos[i].getId(), i);
            }
            enableds = new boolean[counterInfos.length];
            lastTimestamps = new long[counterInfos.length];
            // -1 marks a counter that has never received samples; refreshInternal then asks the
            // monitor from timestamp 0.
            Arrays.fill(lastTimestamps, -1);
        }
    }

    public boolean isRefreshing() {
        synchronized (refreshLock) {
            return refreshing;
        }
    }

    /**
     * Returns the indexes of counters that gained samples; the finally clears the flag even when
     * refreshInternal throws.
     */
    public List<Integer> refresh() throws InterruptedException {
        synchronized (refreshRunLock) {
            synchronized (refreshLock) {
                refreshing = true;
            }
            try {
                return refreshInternal();
            } finally {
                synchronized (refreshLock) {
                    refreshing = false;
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when a refresh is already flagged, so a caller can
     * tell a skipped refresh from one that found nothing new.
     */
    public List<Integer> refreshIfNotRefreshing() throws InterruptedException {
        synchronized (refreshLock) {
            if (refreshing) {
                return null;
            }
        }
        return refresh();
    }

    private List<Integer> refreshInternal() throws InterruptedException {
        List<RefreshItem> refreshItems = new ArrayList<RefreshItem>();
        // The snapshot is taken under lock so that the monitor calls below run without blocking
        // readers or enable and disable calls.
        synchronized (lock) {
            for (int i = 0; i < counters.length; i++) {
                if (enableds[i]) {
                    RefreshItem refreshItem = new RefreshItem();
                    refreshItem.counterIndex = i;
                    refreshItem.counterInfo = counters[i].getInfo();
                    refreshItem.lastTimestamp = lastTimestamps[i];
                    refreshItems.add(refreshItem);
                }
            }
        }
        if (refreshItems.isEmpty()) {
            return Collections.emptyList();
        }
        int refreshItemCount = refreshItems.size();

        // [counterId : samples]
        Map<Long, PerformanceCounterSample[]> receivedSamples = new HashMap<Long, PerformanceCounterSample[]>();

        for (RefreshItem refreshItem : refreshItems) {
            // Checked before each counter, so an interrupt ends the loop between monitor calls;
            // Thread.interrupted also clears the flag.
            if (Thread.interrupted()) throw new InterruptedException();
            PerformanceCounterSample[] samples;
            try {
                // The range starts one past the last stored timestamp so the last sample is not
                // fetched twice; for example lastTimestamp 1000 asks from 1001, while -1 asks from
                // 0.
                samples = monitor.getCounterSamples(
                    refreshItem.counterInfo,
                    (refreshItem.lastTimestamp >= 0) ? (refreshItem.lastTimestamp + 1) : 0,
                    Long.MAX_VALUE
                );
            } catch (PerformanceMonitorException ex) {
                log.trace("Exception while getting counter samples", ex);
                Throwable cause = ex.getCause();
                // A closed connection ends the loop but keeps the samples already fetched;
                // counters not reached have no map entry and are skipped below. Any other monitor
                // error propagates and nothing from this refresh is stored.
                if (cause instanceof ClosedServerConnectionException) {
                    log.warn("Connection closed during refresh, aborting");
                    break;
                } else {
                    throw ex;
                }
            }
            // The last array element's timestamp becomes the new high-water mark; an empty array
            // leaves it unchanged.
            if (samples.length > 0) {
                PerformanceCounterSample lastSample = samples[samples.length - 1];
                refreshItem.lastTimestamp = lastSample.getTimestamp();
            }
            receivedSamples.put(refreshItem.counterInfo.getId(), samples);
        }

        List<Integer> changedCounters = new ArrayList<>(refreshItemCount);
        synchronized (lock) {
            for (int i = 0; i < refreshItemCount; i++) {
                RefreshItem refreshItem = refreshItems.get(i);
                PerformanceCounterSample[] samples = receivedSamples.get(refreshItem.counterInfo.getId());
                // Null covers counters not reached after an abort; empty arrays leave the counter
                // untouched and unreported.
                if (samples != null && samples.length > 0) {
                    counters[refreshItem.counterIndex].addSamples(samples);
                    lastTimestamps[refreshItem.counterIndex] = refreshItem.lastTimestamp;
                    changedCounters.add(refreshItem.counterIndex);
                }
            }
        }

        if (!changedCounters.isEmpty()) {
            // Listeners run on the refreshing thread after lock has been released.
            fireCountersChanged(changedCounters);
        }

        return changedCounters;
    }

    /**
     * Reads the map without lock; the map is only filled in the constructor. Unknown ids give -1.
     */
    public int getCounterIndex(Long id) {
        Integer index = idToIndexMap.get(id);
        return (index != null) ? index : -1;
    }

    public int getCounterCount() {
        synchronized (lock) {
            return counters.length;
        }
    }

    public PerformanceCounterInfo getCounterInfo(int counterIndex) {
        synchronized (lock) {
            return counters[counterIndex].getInfo();
        }
    }

    public boolean isCounterEnabled(int counterIndex) {
        synchronized (lock) {
            return enableds[counterIndex];
        }
    }

    public void setCounterEnabled(int counterIndex, boolean enabled) {
        synchronized (lock) {
            enableds[counterIndex] = enabled;
        }
    }

    public long getCounterLastTimestamp(int counterIndex) {
        synchronized (lock) {
            return lastTimestamps[counterIndex];
        }
    }

    public int getCounterSampleCount(int counterIndex) {
        synchronized (lock) {
            return counters[counterIndex].getSampleCount();
        }
    }

    public PerformanceCounterSample getCounterSample(int counterIndex, int sampleIndex) {
        synchronized (lock) {
            return counters[counterIndex].getSample(sampleIndex);
        }
    }

    public void getCounterSamples(int counterIndex, PerformanceCounterSample[] target, int firstSampleIndex, int sampleCount) {
        synchronized (lock) {
            counters[counterIndex].getSamples(target, firstSampleIndex, sampleCount);
        }
    }

    public PerformanceCounterSample getFirstCounterSample(int counterIndex) {
        synchronized (lock) {
            return counters[counterIndex].getFirstSample();
        }
    }

    public PerformanceCounterSample getLastCounterSample(int counterIndex) {
        synchronized (lock) {
            return counters[counterIndex].getLastSample();
        }
    }

    /**
     * Takes the largest stored timestamp among enabled counters; it returns 0 when none is enabled
     * or none has samples, since -1 entries are skipped.
     */
    public long getLastTimestampInEnabled() {
        long lastTimestamp = 0;
        synchronized (lock) {
            for (int i = 0; i < counters.length; i++) {
                if (enableds[i]) {
                    if (lastTimestamps[i] >= 0 && lastTimestamps[i] > lastTimestamp) {
                        lastTimestamp = lastTimestamps[i];
                    }
                }
            }
        }
        return lastTimestamp;
    }

    public void addPerformanceTrackerListener(PerformanceTrackerListener listener) {
        eventListenerList.add(PerformanceTrackerListener.class, listener);
    }

    public void removePerformanceTrackerListener(PerformanceTrackerListener listener) {
        eventListenerList.remove(PerformanceTrackerListener.class, listener);
    }

    protected void fireCountersChanged(List<Integer> changedCounters) {
        Object[] listenerList = eventListenerList.getListenerList();
        if (listenerList.length == 0) return;
        PerformanceTrackerEvent ev = new PerformanceTrackerEvent(this, changedCounters);
        // EventListenerList stores class and listener pairs, so listeners sit at odd indexes; two
        // listeners give a length-4 array read at 1 and 3.
        for (int i = 1; i < listenerList.length; i += 2) {
            PerformanceTrackerListener listener = (PerformanceTrackerListener) listenerList[i];
            listener.countersChanged(ev);
        }
    }
}
