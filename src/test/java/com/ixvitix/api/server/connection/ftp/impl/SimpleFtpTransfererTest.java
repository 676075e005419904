/*
 * Uploads a random 300,000-byte file to the StandInServer through the connection's FTP pool, lists
 * it and downloads it back, checking both the content and what each TransferMonitor heard. A
 * second test covers missing files, cancellation, timeouts, and a file that shows up while
 * downloadWhenReady waits for it. Remote paths under /ixvitix/media map to the server's media
 * root, which the tests read directly to see what arrived.
 */
package com.ixvitix.api.server.connection.ftp.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ftp.FtpConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.connection.transfer.TranferMonitorSplitter;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files to and from the stand-in over FTP: the connection's FTP pool and SimpleFtpTransferer. */
class SimpleFtpTransfererTest {

  /** Records what the transfer reports; cancels once cancelAt bytes went over. */
  static final class Monitor implements TransferMonitor {
    /**
     * Byte count at which isCancelled turns true: Long.MAX_VALUE never cancels, while 0 cancels
     * before any byte moves.
     */
    final long cancelAt;
    /**
     * total stays -1 until setTotalBytes is called; both fields are volatile so that values
     * written during a transfer are visible to the asserting thread.
     */
    volatile long total = -1, transferred;

    Monitor(long cancelAt) {
      this.cancelAt = cancelAt;
    }

    @Override
    public boolean isCancelled() {
      return transferred >= cancelAt;
    }

    @Override
    public void setTotalBytes(long bytes) {
      total = bytes;
    }

    @Override
    public void setTransferredBytes(long bytes) {
      transferred = bytes;
    }
  }

  @Test
  void uploadListAndDownloadWithMonitors(@TempDir Path local) throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      FtpConnectionSource source = standIn.connected().getFtpConnectionSource();
      SimpleFtpTransferer transferer = new SimpleFtpTransferer(source);
      byte[] content = new byte[300_000];
      // The fixed seed gives the same content on every run.
      new java.util.Random(1).nextBytes(content);
      File file = Files.write(local.resolve("clip.mov"), content).toFile();

      Monitor up = new Monitor(Long.MAX_VALUE), split = new Monitor(Long.MAX_VALUE);
      // TranferMonitorSplitter forwards reports to both up and split; the checks read the total
      // from one and the transferred count from the other.
      transferer.upload(file, "/ixvitix/media/new/clip.mov", new TranferMonitorSplitter(up, split));
      assertArrayEquals(content, Files.readAllBytes(standIn.server.getMediaRoot().resolve("new/clip.mov")));
      assertEquals(300_000, up.total);
      assertEquals(300_000, split.transferred);
      // A null monitor is accepted, and a remote name containing a space arrives unchanged.
      transferer.upload(file, "/ixvitix/media/new/take one.mov", null);
      assertArrayEquals(content, Files.readAllBytes(standIn.server.getMediaRoot().resolve("new/take one.mov")));

      // The caller closes this pooled connection itself, in the finally block below.
      FtpConnection connection = source.getOpenConnection();
      try {
        FTPFile stat = connection.listFile("/ixvitix/media/new/clip.mov");
        assertEquals(300_000, stat.getSize());
        // listFile returns null, not an exception, for a path that does not exist.
        assertNull(connection.listFile("/ixvitix/media/new/gone.mov"));
        // the temp names of the uploads were moved away; the arrival got its thumbnail
        assertEquals(List.of("clip.mov", "clip.mov.thumb", "take one.mov", "take one.mov.thumb"),
            connection.listFiles("/ixvitix/media/new").stream().map(FTPFile::getName).sorted().toList());
        // A path under missing folders resolves to its deepest existing ancestor: no/such is
        // absent, so /ixvitix/media comes back.
        assertEquals("/ixvitix/media", connection.getClosestExistingPath("/ixvitix/media/no/such"));
      } finally {
        connection.close();
      }

      Monitor down = new Monitor(Long.MAX_VALUE);
      File copy = local.resolve("back/clip.mov").toFile();
      // The local folder back does not exist yet; download creates it.
      transferer.download("/ixvitix/media/new/clip.mov", copy, down);
      assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
      assertEquals(300_000, down.total);
      assertEquals(300_000, down.transferred);
      // Only the target file is left in the folder, so the download leaves nothing else behind.
      assertEquals(List.of("clip.mov"), List.of(copy.getParentFile().list()));
    }
  }

  @Test
  void missingFilesCancelAndWait(@TempDir Path local) throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      SimpleFtpTransferer transferer = new SimpleFtpTransferer(standIn.connected().getFtpConnectionSource());
      File target = local.resolve("a.mov").toFile();
      // A missing remote file surfaces as FileNotFoundException.
      assertThrows(FileNotFoundException.class, () -> transferer.download("/ixvitix/media/gone.mov", target, null));
      // The local source a.mov was never written, so the upload fails the same way.
      assertThrows(FileNotFoundException.class, () -> transferer.upload(target, "/ixvitix/media/a.mov", null));
      // The file never appears, so the wait ends in TimeoutException.
      assertThrows(TimeoutException.class, () -> transferer.downloadWhenReady("/ixvitix/media/gone.mov", target, 50, 200, null));
      // Monitor(0) is cancelled before any byte moves, which ends the wait in
      // CancellationException.
      assertThrows(CancellationException.class,
          () -> transferer.downloadWhenReady("/ixvitix/media/gone.mov", target, 50, 0, new Monitor(0)));

      // a file that appears while waited for is fetched
      Path late = standIn.server.getMediaRoot().resolve("late.mov");
      // The file arrives from a background thread, so downloadWhenReady is already waiting when it
      // appears.
      new Thread(() -> {
        try {
          Thread.sleep(300);
          // whole at once: the client fetches the file as soon as it sees it
          Files.move(Files.write(late.resolveSibling(".late.mov"), new byte[] {1, 2, 3}), late);
        } catch (IOException | InterruptedException ex) {
          // A failure here ends only this thread, so the download below would wait out its limit
          // and fail there instead.
          throw new IllegalStateException(ex);
        }
      }).start();
      transferer.downloadWhenReady("/ixvitix/media/late.mov", target, 50, 5000, null);
      assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
      // The failed downloads to a.mov left no gone.mov in the local folder.
      assertFalse(new File(local.toFile(), "gone.mov").exists());
    }
  }
}
