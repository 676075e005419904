/*
 * Submits an encoding job for a file placed in the StandInServer's media root and follows it,
 * through listener events and property changes, to the written target file. It then submits a job
 * whose source is missing and waits for that job to fail. The manager reports added and removed
 * jobs, while each job reports its own progress and state.
 */
package com.ixvitix.api.server.encoding;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.video.CodecType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/** Encoding jobs on the stand-in, which works a job in steps and writes its target into its media root. */
class DefaultEncodingManagerTest {

  @Test
  void encodesAFileWithProgressAndFailsAJobWithoutSource() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      Path media = standIn.server.getMediaRoot();
      Files.createDirectories(media.resolve("upload"));
      // The finished target must hold exactly these four bytes.
      Files.write(media.resolve("upload/clip.mov"), new byte[] {1, 2, 3, 4});
      EncodingManager manager = standIn.connected().getEncodingManager();
      List<String> heard = new CopyOnWriteArrayList<>();
      manager.addEncodingListener(new EncodingListener() {
        public void jobAdded(EncodingEvent ev) {
          heard.add("added " + ev.getJob().getTargetJob().getTargetFile());
        }

        public void jobRemoved(EncodingEvent ev) {
          heard.add("removed " + ev.getJob().getTargetJob().getTargetFile());
        }

        public void currentJobChanged(EncodingEvent ev) {
        }
      });

      // Source and target are remote paths under /ixvitix/media, and the listener identifies the
      // job by its target file.
      EncodingJob job = manager.submitNewJob(new EncodingJobData("/ixvitix/media/upload/clip.mov", 25, false, "/ixvitix/media/clip.awx", CodecType.AWX));
      List<Object> progress = new CopyOnWriteArrayList<>();
      job.addPropertyChangeListener(ev -> progress.add(ev.getPropertyName() + " " + ev.getNewValue()));
      // The job's removal from the manager marks the end of its run.
      assertTrue(await(() -> heard.contains("removed /ixvitix/media/clip.awx")));
      assertTrue(job.isReady());
      // Progress moves in steps of 25, and state READY is reported before the final progress of
      // 100.
      assertEquals(List.of("progress 25", "progress 50", "progress 75", "state READY", "progress 100"), progress);
      assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(media.resolve("clip.awx")));
      assertEquals(List.of("added /ixvitix/media/clip.awx", "removed /ixvitix/media/clip.awx"), heard);
      // The finished job no longer counts among the manager's jobs.
      assertEquals(0, manager.getJobCount());

      EncodingJob lost = manager.submitNewJob(new EncodingJobData("/ixvitix/media/none.mov", 25, false, "/ixvitix/media/none.awx", CodecType.AWX_HQ));
      // A missing source ends the job as failed, and no target is written.
      assertTrue(await(lost::isFinished));
      assertTrue(lost.isFailed());
      assertFalse(Files.exists(media.resolve("none.awx")));
    }
  }
}
