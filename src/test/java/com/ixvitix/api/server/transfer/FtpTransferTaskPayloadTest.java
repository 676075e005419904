/*
 * Checks media uploads run as tasks: the connection's task manager runs an FtpTransferTaskPayload
 * for media placed in slot (0, 1) of a DefaultMediaLibrary. Library reads and writes go through a
 * serial access queue that each test starts and stops. The tests cover three outcomes. A plain
 * upload ends at the remote name with the media completed in its slot. Media to encode stops at
 * its intermediate file in the ENCODING phase. A failed move fails the task, leaves no temporary
 * file and empties the slot.
 */
package com.ixvitix.api.server.transfer;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.Streams;
import com.google.common.io.MoreFiles;
import com.ixvitix.api.concurrent.serial.DefaultSerialAccessQueue;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaLibraryAddress;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultTransferMedia;
import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.video.EncodingType;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Media uploaded as a task: the connection's task manager runs FtpTransferTaskPayload on its FtpTransferExecutor. */
class FtpTransferTaskPayloadTest {

  /**
   * Puts a TransferMedia for the local file into slot (0, 1) and submits a payload for that slot,
   * with no tasks to wait on. The media's size is taken from the file, and the registration runs
   * on the queue and waits for it.
   */
  private static Task<Void> upload(ServerConnection connection, DefaultMediaLibrary library, DefaultSerialAccessQueue queue,
                                   Path file, String remoteFile) throws Exception {
    TransferMedia media = new DefaultTransferMedia(file.toString(), remoteFile);
    media.setSize(Files.size(file));
    // Library changes are made on the queue thread, and the payload is given the same queue.
    queue.invokeAndWaitQuietInterruptibly(() -> library.getSlot(0, 1).setMedia(library.ensureRegistration(media)));
    FtpTransferTaskPayload payload = new FtpTransferTaskPayload(media, new MediaLibraryAddress(library, 0, 1), connection, library, queue, false);
    return connection.getTaskManager().submit(payload, List.of());
  }

  @Test
  void uploadsThroughTheIntermediateNameAndCompletesTheMedia(@TempDir Path local) throws Exception {
    DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
    queue.start();
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      DefaultMediaLibrary library = new DefaultMediaLibrary(2, 4);
      Path file = Files.write(local.resolve("clip.mov"), new byte[200_000]);

      Task<Void> task = upload(connection, library, queue, file, "/ixvitix/media/clips/clip.mov");
      // On failure, the message shows the task's failure cause.
      assertTrue(await(() -> task.getOutcome() == TaskOutcome.SUCCEEDED), () -> "" + task.getFailureCause());
      // Submitting the payload leaves an FtpTransferExecutor registered with the task manager.
      assertInstanceOf(FtpTransferExecutor.class, connection.getTaskManager().getExecutor(FtpTransferExecutor.class));
      Path clips = standIn.server.getMediaRoot().resolve("clips");
      // After success, only the target file and its .thumb remain in the folder. No upload under
      // another name is left behind.
      assertEquals(List.of("clip.mov", "clip.mov.thumb"), List.of(clips.toFile().list()).stream().sorted().toList());
      assertEquals(200_000, Files.size(clips.resolve("clip.mov")));
      // Progress counts bytes: the last step equals the file's 200 000 bytes.
      assertEquals(200_000, task.getPayload().getProgress().getCurrentStep());
      // The slot now holds media carrying the remote path, read on the queue like every other
      // library access.
      Media completed = queue.invokeAndWaitQuietInterruptibly(() -> library.getMedia(0, 1));
      assertEquals("/ixvitix/media/clips/clip.mov", ((RemoteFileMedia) completed).getRemoteFile());
    } finally {
      queue.stop();
    }
  }

  @Test
  void mediaToEncodeIsUploadedToItsIntermediateFileInAFolderNotYetThere(@TempDir Path local) throws Exception {
    DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
    queue.start();
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      DefaultMediaLibrary library = new DefaultMediaLibrary(2, 4);
      Path file = Files.write(local.resolve("clip.mov"), new byte[5000]);
      // The target has a different extension than the local file, and the encoding type is set
      // below, so the upload ends at the intermediate file instead of the target.
      TransferMedia media = new DefaultTransferMedia(file.toString(), "/ixvitix/media/clips/clip.awx");
      media.setSize(5000);
      // The ".upload" folder does not exist on the server yet, so the transfer has to create it.
      media.setIntermediateFile("/ixvitix/media/.upload/clip.tmp.mov");
      media.setEncodingType(EncodingType.AWX);
      queue.invokeAndWaitQuietInterruptibly(() -> library.getSlot(0, 1).setMedia(library.ensureRegistration(media)));

      Task<Void> task = connection.getTaskManager().submit(
          new FtpTransferTaskPayload(media, new MediaLibraryAddress(library, 0, 1), connection, library, queue, false), List.of());
      assertTrue(await(() -> task.getOutcome() == TaskOutcome.SUCCEEDED), () -> task.getOutcome() + " " + task.getFailureCause());
      // The intermediate file holds all 5000 bytes.
      assertEquals(5000, Files.size(standIn.server.getMediaRoot().resolve(".upload/clip.tmp.mov")));
      // Since the media is still to be encoded, its phase stays ENCODING rather than completing.
      assertEquals(TransferMedia.Phase.ENCODING, queue.invokeAndWaitQuietInterruptibly(media::getTransferPhase));
    } finally {
      queue.stop();
    }
  }

  @Test
  void aFailedMoveFailsTheTaskAndRemovesTheTempFile(@TempDir Path local) throws Exception {
    DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
    queue.start();
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      DefaultMediaLibrary library = new DefaultMediaLibrary(2, 4);
      // A non-empty folder already sits at the remote target name, so the upload succeeds but the
      // move onto that name cannot.
      Path taken = Files.createDirectories(standIn.server.getMediaRoot().resolve("taken"));
      Files.write(taken.resolve("inside.mov"), new byte[1]);
      Path file = Files.write(local.resolve("clip.mov"), new byte[1000]);

      // the target is a folder that is not empty: the move after the upload fails
      Task<Void> task = upload(connection, library, queue, file, "/ixvitix/media/taken");
      // The failed move fails the task, and its cause is an IOException.
      assertTrue(await(() -> task.getOutcome() == TaskOutcome.FAILED));
      assertInstanceOf(IOException.class, task.getFailureCause());
      Path root = standIn.server.getMediaRoot();
      // The only regular file left under the media root is the one already inside the taken
      // folder, so the uploaded temporary file has been deleted.
      assertTrue(await(() -> List.of(root.resolve("taken/inside.mov")).equals(
          Streams.stream(MoreFiles.fileTraverser().depthFirstPreOrder(root)).filter(Files::isRegularFile).toList())));
      // the transfer media is released from its slot
      assertNull(queue.invokeAndWaitQuietInterruptibly(() -> library.getMedia(0, 1)));
    } finally {
      queue.stop();
    }
  }
}
