/*
 * Part of the stand-in for the media server (which is not rebuilt here): the counter service
 * (COUNTERSERVER, data service 4). It measures its own process and machine every
 * counters.sample.ms (server.properties) and keeps the samples of the last KEPT periods, with
 * timestamps in milliseconds since the epoch. ENUM_COUNTERS_RQ (1) lists the counters, all of type
 * DOUBLE; COUNTER_VALUE_RQ (3) gives a counter's samples from..to, both included. Strings are UTF-8
 * ended by 0.
 */
package mediaserverstub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.DoubleSupplier;

final class CounterService {
  static final int COUNTERSERVER = 4;
  static final int KEPT = 4096;

  private record Sample(long time, double value) {}

  private record Counter(long id, String name, DoubleSupplier measure, ArrayDeque<Sample> samples) {}

  private final List<Counter> counters = new ArrayList<>();
  private final ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor(r -> MediaServerStub.daemon(r, "stand-in counters"));

  CounterService(long periodMs) {
    var os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    Runtime runtime = Runtime.getRuntime();
    add("machine.cpu.load", os::getCpuLoad);
    add("process.cpu.load", os::getProcessCpuLoad);
    add("machine.memory.used.bytes", () -> os.getTotalMemorySize() - os.getFreeMemorySize());
    add("process.memory.used.bytes", () -> runtime.totalMemory() - runtime.freeMemory());
    sampler.scheduleAtFixedRate(this::sample, 0, periodMs, TimeUnit.MILLISECONDS);
  }

  private void add(String name, DoubleSupplier measure) {
    counters.add(new Counter(counters.size() + 1, name, measure, new ArrayDeque<>()));
  }

  private void sample() {
    long now = System.currentTimeMillis();
    for (Counter counter : counters) {
      synchronized (counter.samples()) {
        if (counter.samples().size() == KEPT) counter.samples().removeFirst();
        counter.samples().addLast(new Sample(now, counter.measure().getAsDouble()));
      }
    }
  }

  void close() {
    sampler.shutdownNow();
  }

  byte[] answer(ByteBuffer request) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    int message = request.getInt();
    if (message == 1) {
      out.writeInt(2);
      out.writeLong(counters.size());
      for (Counter counter : counters) {
        out.writeLong(counter.id());
        out.writeInt(0); // DOUBLE
        out.write(counter.name().getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
      }
    } else if (message == 3) {
      long id = request.getLong(), from = request.getLong(), to = request.getLong();
      List<Sample> samples = new ArrayList<>();
      for (Counter counter : counters) {
        if (counter.id() != id) continue;
        synchronized (counter.samples()) {
          counter.samples().stream().filter(s -> s.time() >= from && s.time() <= to).forEach(samples::add);
        }
      }
      out.writeInt(4);
      out.writeLong(id);
      out.writeLong(from);
      out.writeLong(to);
      out.writeLong(samples.size());
      for (Sample sample : samples) {
        out.writeLong(id);
        out.writeLong(sample.time());
        out.write(Double.toString(sample.value()).getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
      }
    } else {
      System.err.println("stand-in: counter message " + message + " not served");
      return null;
    }
    return bytes.toByteArray();
  }
}
