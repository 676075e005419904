/*
 * Runs EncodingTaskPayload through the connection's task manager for a transfer whose intermediate
 * file is already on the server. It checks that the encoded file lands at the target, the
 * intermediate file is removed and a thumbnail appears, and the library slot then holds the
 * encoded media. The payload is given the serial access queue, which is started before the task
 * and shut down afterward.
 */
package com.ixvitix.api.server.encoding;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.concurrent.serial.DefaultSerialAccessQueue;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultTransferMedia;
import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.video.EncodingType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Encoding as a task: the encoded file lands at its target, the intermediate file goes, the library holds the result. */
class EncodingTaskPayloadTest {

  @Test
  void encodesAnUploadedFileIntoTheMediaLibrary() throws Exception {
    // The queue is created outside the try-with-resources, so the finally block shuts it down even
    // if starting the server fails.
    DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
    queue.start();
    try (StandInServer standIn = new StandInServer()) {
      Path media = standIn.server.getMediaRoot();
      Files.createDirectories(media.resolve(".upload"));
      Files.write(media.resolve(".upload/clip.tmp.mov"), new byte[] {5, 6, 7});
      ServerConnection connection = standIn.connected();
      DefaultMediaLibrary library = new DefaultMediaLibrary(1, 4);
      library.createAndSetDefaultEventBroker();
      // Local source and remote target; the three bytes written above sit at the intermediate path
      // set next.
      DefaultTransferMedia transfer = new DefaultTransferMedia("/home/me/clip.mov", "/ixvitix/media/clips/clip.awx");
      transfer.setIntermediateFile("/ixvitix/media/.upload/clip.tmp.mov");
      transfer.setEncodingType(EncodingType.AWX);
      library.registerMedia(transfer);
      // Placing the transfer in slot (0, 1) is what lets the test read the result back from that
      // slot.
      library.getSlot(0, 1).setMedia(transfer);

      Task<Void> task = connection.getTaskManager().submit(new EncodingTaskPayload(transfer, connection, library, queue), List.of());
      // Waits at most 10 seconds for the run; a timeout or a failed run throws here.
      task.get(10, TimeUnit.SECONDS);
      // the outcome is set once the run is done, after get() returns
      assertTrue(await(() -> task.getOutcome() == TaskOutcome.SUCCEEDED));
      assertArrayEquals(new byte[] {5, 6, 7}, Files.readAllBytes(media.resolve("clips/clip.awx")));
      assertFalse(Files.exists(media.resolve(".upload/clip.tmp.mov")));
      assertTrue(Files.exists(media.resolve("clips/clip.awx.thumb")));
      // The slot that held the transfer now holds media for the remote target, sized at the 3
      // encoded bytes.
      Media encoded = library.getMedia(0, 1);
      assertEquals("/ixvitix/media/clips/clip.awx", encoded.getRemoteFile());
      assertEquals(3, encoded.getSize());
      // The remote target counts as in use by the library.
      assertTrue(library.isRemoteFileUsed("/ixvitix/media/clips/clip.awx"));
    } finally {
      queue.shutdown();
    }
  }
}
