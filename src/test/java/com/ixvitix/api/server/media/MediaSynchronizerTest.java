/*
 * Checks the media library exchange with a StandInServer in three parts: parsing the XML that the
 * MediaManager receives, a MediaSynchronizer keeping a DefaultMediaLibrary in step in both
 * directions, and an upload that fails. The first test starts a DefaultSerialAccessQueue, runs
 * every local library access on it, and stops it after destroying the synchronizer. Results show
 * up in files the server writes under its media root and in later receives, so the test polls
 * those rather than listening for events.
 */
package com.ixvitix.api.server.media;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.concurrent.serial.DefaultSerialAccessQueue;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultRemoteFileMedia;
import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import org.junit.jupiter.api.Test;

/** The server's media library (data service 5, FTP and loadxml) and a local library kept in step with it. */
class MediaSynchronizerTest {

  /**
   * The synchronizer is given this same queue, so the test's reads of the local library run on the
   * queue its updates use.
   */
  private final DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();

  /**
   * Runs the callable on the queue and waits for its result. An interrupt is turned into an
   * unchecked exception, so the lambdas that call this need no throws clause.
   */
  private <V> V onQueue(Callable<V> callable) {
    try {
      return queue.invokeAndWaitQuietInterruptibly(callable);
    } catch (InterruptedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Returns null for an empty slot instead of failing, so an emptied slot can be checked with
   * assertNull.
   */
  private String name(MediaLibrary library, int collection, int slot) {
    return onQueue(() -> {
      Media media = library.getMedia(collection, slot);
      return media == null ? null : media.getName();
    });
  }

  /** Waits for the text in a file that the stand-in writes (FTP makes it empty and fills it later). */
  private static boolean awaitText(Path file, String text) throws InterruptedException {
    // A failed read counts as not yet, and polling continues.
    return await(() -> {
      try {
        return Files.readString(file).contains(text);
      } catch (IOException ex) {
        return false;
      }
    });
  }

  @Test
  void receiveSendAndKeepALocalLibraryInStep() throws Exception {
    queue.start();
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      MediaManager manager = connection.getMediaManager();
      // This library is parsed once and reused later as the base for the second client's upload.
      MediaLibrary held = new MediaLibraryXmlUnmarshaller().unmarshallFromString(manager.receiveMediaXml());
      assertEquals("Stills", held.getCollection(0).getName());
      assertEquals("Logo", held.getMedia(0, 2).getName());
      assertEquals("/ixvitix/media/clips/opening.mov", held.getMedia(1, 0).getRemoteFile());

      DefaultMediaLibrary local = new DefaultMediaLibrary();
      local.createAndSetDefaultEventBroker();
      MediaSynchronizer synchronizer = new MediaSynchronizer(local, connection, queue);
      // The handler passes the connection's incoming messages to the synchronizer. The second
      // client's upload reaches the local library this way.
      connection.addMessageHandler(new MediaChangeMessageHandler(synchronizer), 50);
      synchronizer.initialize();
      try {
        // The first pull from the server must finish before the local library is read.
        assertTrue(synchronizer.waitFirstPullDone(5000));
        assertEquals("Test card", name(local, 0, 0));

        // a change made in one call on the local library goes to the server's temporary library
        BulkMediaCollectionUpdater updater = library -> {
          Media added = new DefaultRemoteFileMedia("/ixvitix/media/stills/new.png");
          added.setName("New still");
          library.getSlot(0, 5).setMedia(library.ensureRegistration(added));
        };
        // The update runs on the queue, like every other access to the local library in this test.
        queue.invokeAndWaitQuietInterruptibly(() -> updater.updateMediaLibrary(local));
        // The local change is checked twice: in the server's temporary library file, and in what
        // receiveMediaXml returns afterwards.
        Path temporary = standIn.server.getMediaRoot().resolve(".system/temporary_media_library.xml");
        assertTrue(awaitText(temporary, "New still"));
        assertTrue(await(() -> manager.receiveMediaXml().contains("New still")));
        assertEquals("New still", new MediaLibraryXmlUnmarshaller().unmarshallFromString(manager.receiveMediaXml()).getMedia(0, 5).getName());

        // another client sends a library permanently: the server announces it and the local library follows
        ServerConnection other = standIn.connected();
        // Built from held, so it lacks the New still added above. Once the server takes it, slot
        // 0, 5 of the local library becomes empty again.
        MediaLibrary changed = new DefaultMediaLibrary();
        changed.copyFrom(held);
        changed.getCollection(1).setName("Renamed");
        String xml = new MediaLibraryXmlMarshaller("other", "1").marshallToString(changed, "7");
        // With true, the upload lands in .system/media_library.xml rather than in the temporary
        // file written for the local update.
        other.getMediaManager().sendMediaXml(xml, true);
        assertTrue(awaitText(standIn.server.getMediaRoot().resolve(".system/media_library.xml"), "Renamed"));
        // The collection name is read on the queue and polled until the synchronizer has applied
        // the server's announcement.
        assertTrue(await(() -> "Renamed".equals(onQueue(() -> local.getCollection(1).getName()))));
        assertNull(name(local, 0, 5));
        assertEquals("Opening", name(local, 1, 0));
      } finally {
        synchronizer.destroy(false);
        queue.stop();
      }
    }
  }

  @Test
  void sendingReportsAFailedUpload() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      MediaManager manager = standIn.connected().getMediaManager();
      // The XML is fetched while the system folder still exists, so only the send can fail.
      String xml = manager.receiveMediaXml();
      // the server's system folder is gone, so the library file cannot be stored
      Files.delete(standIn.server.getMediaRoot().resolve(".system"));
      // A permanent send has to store the library file, so the missing folder surfaces as
      // MediaManagerException.
      assertThrows(MediaManagerException.class, () -> manager.sendMediaXml(xml, true));
    }
  }
}
