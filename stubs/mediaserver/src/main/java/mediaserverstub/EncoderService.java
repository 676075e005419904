/*
 * Part of the stand-in for the media server (which is not rebuilt here): the encoding service
 * (ENCODERSERVER, data service 101). ADD_WORK (1) queues a job and answers its id; the job then
 * advances in encoding.steps steps of encoding.step.ms (server.properties), each reported as
 * WORK_INFO_CHANGED (6) to the channels that sent LISTEN_WORK (4) for it. The last step writes the
 * target file in the media root from the source (the stand-in copies, it does not encode) and
 * makes its thumbnail; a job whose source is missing fails. LIST_WORKS (2) lists a job until its
 * end (ready or failed) has been reported to a listener; WORK_INFO (3) answers a job's state.
 * Strings are UTF-8 ended by 0, server paths lie under /ixvitix/media.
 */
package mediaserverstub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class EncoderService {
  static final int ENCODERSERVER = 101;

  /** Sends a packet on the channel a request came on, later. */
  interface Channel {
    void send(byte[] payload) throws IOException;
  }

  private static final class Job {
    final long id;
    final String source, target;
    final List<Channel> listeners = new CopyOnWriteArrayList<>();
    int step, progress;
    boolean ready, failed;

    Job(long id, String source, String target) {
      this.id = id;
      this.source = source;
      this.target = target;
    }
  }

  private final MediaServerStub stub;
  private final int steps;
  private final long stepMs;
  private final Map<Long, Job> jobs = new LinkedHashMap<>();
  private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> MediaServerStub.daemon(r, "stand-in encoder"));
  private long lastId;

  EncoderService(MediaServerStub stub) {
    this.stub = stub;
    this.steps = Integer.parseInt(stub.property("encoding.steps"));
    this.stepMs = Long.parseLong(stub.property("encoding.step.ms"));
  }

  void close() {
    worker.shutdownNow();
  }

  byte[] answer(ByteBuffer request, Channel channel) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    int message = request.getInt();
    if (message == 1) { // ADD_WORK: source, target, extension, then flags and fps the stand-in leaves aside
      Job job;
      synchronized (jobs) {
        job = new Job(++lastId, string(request), string(request));
        jobs.put(job.id, job);
      }
      worker.schedule(() -> step(job), stepMs, TimeUnit.MILLISECONDS);
      out.writeInt(1);
      out.writeLong(job.id);
    } else if (message == 2) {
      List<Long> listed;
      synchronized (jobs) {
        listed = new ArrayList<>(jobs.keySet());
      }
      out.writeInt(2);
      out.writeInt(listed.size());
      for (long id : listed) out.writeLong(id);
    } else if (message == 3) {
      long id = request.getLong();
      Job job;
      synchronized (jobs) {
        job = jobs.get(id);
      }
      if (job == null) { // gone: reported as failed
        job = new Job(id, "", "");
        job.failed = true;
      }
      return info(3, job);
    } else if (message == 4 || message == 5) {
      Job job;
      synchronized (jobs) {
        job = jobs.get(request.getLong());
      }
      if (job != null && message == 4) {
        job.listeners.add(channel);
        report(job); // the state so far, and an end that found no listener yet
      } else if (job != null) {
        job.listeners.remove(channel);
      }
      return null;
    } else {
      System.err.println("stand-in: encoder message " + message + " not served");
      return null;
    }
    return bytes.toByteArray();
  }

  private void step(Job job) {
    synchronized (job) {
      Path source = FileManagerService.local(stub.getMediaRoot(), job.source);
      Path target = FileManagerService.local(stub.getMediaRoot(), job.target);
      if (source == null || target == null || !Files.isRegularFile(source)) {
        job.failed = true;
      } else if (++job.step < steps) {
        job.progress = 100 * job.step / steps;
      } else {
        try {
          Files.createDirectories(target.getParent());
          Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
          job.progress = 100;
          job.ready = true;
        } catch (IOException ex) {
          System.err.println("stand-in: encoding job " + job.id + " failed: " + ex);
          job.failed = true;
        }
      }
    }
    if (job.ready) stub.thumbnails().arrived(job.target, FileManagerService.local(stub.getMediaRoot(), job.target));
    report(job);
    if (!job.ready && !job.failed) worker.schedule(() -> step(job), stepMs, TimeUnit.MILLISECONDS);
  }

  /** Sends WORK_INFO_CHANGED to the job's listeners; once its end reached one, the job leaves the list. */
  private void report(Job job) {
    boolean reached = false;
    for (Channel listener : job.listeners) {
      try {
        listener.send(info(6, job));
        reached = true;
      } catch (IOException ex) {
        job.listeners.remove(listener);
      }
    }
    if (reached && (job.ready || job.failed)) {
      synchronized (jobs) {
        jobs.remove(job.id);
      }
    }
  }

  private static byte[] info(int message, Job job) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    synchronized (job) {
      out.writeInt(message);
      out.writeLong(job.id);
      out.writeByte(job.progress);
      out.writeByte(job.ready ? 1 : 0);
      out.writeByte(job.failed ? 1 : 0);
      out.write((job.source + "\0" + job.target + "\0").getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  private static String string(ByteBuffer buffer) {
    int start = buffer.position();
    while (buffer.get() != 0) {
      // up to the terminator
    }
    return new String(buffer.array(), start, buffer.position() - start - 1, StandardCharsets.UTF_8);
  }
}
