/*
 * Starts a StandInServer sampling every 50 ms. It checks the PerformanceMonitor's counter list,
 * the samples it returns for a time range, and a PerformanceTracker that fetches samples for
 * enabled counters. The tracker's refresh returns the indices of counters that changed. In this
 * test, each non-empty refresh is matched by one listener event carrying the same list.
 */
package com.ixvitix.api.server.performance;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Performance counters of the stand-in, measured from its own process and machine every 50 ms. */
class PerformanceTrackerTest {

  @Test
  void listsCountersReadsSamplesOfARangeAndRefreshesATracker() throws Exception {
    try (StandInServer standIn = new StandInServer("--counters-sample-ms", "50")) {
      PerformanceMonitor monitor = standIn.connected().getPerformanceMonitor();
      PerformanceCounterInfo[] infos = monitor.getCounterInfos();
      assertEquals(List.of("machine.cpu.load", "process.cpu.load", "machine.memory.used.bytes", "process.memory.used.bytes"),
          Stream.of(infos).map(PerformanceCounterInfo::getName).toList());
      assertEquals(Double.class, infos[0].getValueClass());

      // At one sample per 50 ms, a 300 ms window holds about six samples. The assert asks for at
      // least four to allow for timing slack.
      long from = System.currentTimeMillis();
      Thread.sleep(300);
      long to = System.currentTimeMillis();
      // infos[3] is process.memory.used.bytes, so every sample must be positive.
      PerformanceCounterSample[] samples = monitor.getCounterSamples(infos[3], from, to);
      assertTrue(samples.length >= 4, samples.length + " samples");
      for (int i = 0; i < samples.length; i++) {
        assertTrue(samples[i].getTimestamp() >= from && samples[i].getTimestamp() <= to);
        // Timestamps must rise strictly from one sample to the next.
        assertTrue(i == 0 || samples[i].getTimestamp() > samples[i - 1].getTimestamp());
        assertTrue(samples[i].getDoubleValue() > 0);
      }

      PerformanceTracker tracker = new PerformanceTracker(monitor);
      List<List<Integer>> changes = new CopyOnWriteArrayList<>();
      tracker.addPerformanceTrackerListener(ev -> changes.add(ev.getChangedCounters()));
      // No counter is enabled yet, so refresh reports no change, and no event is recorded for it.
      assertEquals(List.of(), tracker.refresh());
      tracker.setCounterEnabled(2, true);
      assertEquals(List.of(2), tracker.refresh());
      // count is the index just past the samples already held. That index is only filled after the
      // next refresh adds samples.
      int count = tracker.getCounterSampleCount(2);
      long last = tracker.getCounterLastTimestamp(2);
      Thread.sleep(200);
      assertEquals(List.of(2), tracker.refresh());
      assertTrue(tracker.getCounterSample(2, count).getTimestamp() > last);
      // With only counter 2 enabled, the latest timestamp across enabled counters is the timestamp
      // of its last sample.
      assertEquals(tracker.getLastCounterSample(2).getTimestamp(), tracker.getLastTimestampInEnabled());
      assertEquals(List.of(List.of(2), List.of(2)), changes);
    }
  }
}
