/*
 * Checks that the connection's thumbnail provider serves thumbnails of media files that
 * StandInServer holds. Each one is fetched on demand: a first miss returns null, starts a job, and
 * announces the result to the listeners. The local thumbnails folder is set before the server
 * starts, and cached thumbnail files end up there. It also checks that a job for a file not yet on
 * the server fails without any event, and runs again once the file is uploaded.
 */
package com.ixvitix.api.server.thumbnail;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnection;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Thumbnails of the stand-in's media files through the connection's thumbnail provider and a local thumbnails folder. */
class DefaultThumbnailProviderTest {

  /**
   * Takes an open FTP connection from the connection's source and closes it in finally, even when
   * the upload throws.
   */
  private static void upload(ServerConnection connection, byte[] content, String path) throws Exception {
    FtpConnection ftp = connection.getFtpConnectionSource().getOpenConnection();
    try {
      ftp.uploadBytesToFile(content, path, null);
    } finally {
      ftp.close();
    }
  }

  @Test
  void thumbnailsInEachSizeAndOneThatComesLater(@TempDir Path local) throws Exception {
    ThumbnailFolder.setThumbnailsFolder(local.resolve("thumbs").toFile());
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // The still is 800 by 400, a 2:1 shape, so every thumbnail is half as high as it is wide.
      ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
      upload(connection, png.toByteArray(), "/ixvitix/media/still.png");

      ThumbnailProvider provider = connection.getThumbnailProvider();
      List<String> heard = new CopyOnWriteArrayList<>();
      provider.addThumbnailListener(new ThumbnailListenerAdapter() {
        @Override
        public void thumbnailAvailable(String mediaFile, ThumbnailSize size) {
          heard.add(mediaFile + " " + size);
        }
      });
      // Expected widths by ThumbnailSize ordinal. For example, the third size is 64 wide and
      // therefore 32 high.
      int[] widths = {16, 32, 64, 256};
      for (ThumbnailSize size : ThumbnailSize.values()) {
        String still = "/ixvitix/media/still.png";
        // A null means the thumbnail is still being made, so the loop waits for the listener to
        // hear that size. Only then does it fetch the thumbnail again.
        if (provider.getThumbnail(still, size) == null) assertTrue(await(() -> heard.contains(still + " " + size)), heard::toString);
        Image image = provider.getThumbnail(still, size);
        assertEquals(widths[size.ordinal()], image.getWidth(null));
        assertEquals(widths[size.ordinal()] / 2, image.getHeight(null));
      }
      // Thumbnails are cached locally under the media file's name, followed by the width and
      // ".thumb".
      assertTrue(local.resolve("thumbs/still.png.64.thumb").toFile().isFile());

      // no thumbnail on the server yet: the job fails quietly, and is retried when the file arrives
      String late = "/ixvitix/media/late.mov";
      // The file is not on the server, so the first request returns null and its job fails without
      // calling the listener.
      assertNull(provider.getThumbnail(late, ThumbnailSize.SIZE32));
      // The pause gives the failing job time to run, so that the next assertion shows no event
      // followed the failure.
      Thread.sleep(600);
      assertFalse(heard.contains(late + " SIZE32"));
      // The upload alone makes the provider retry. No further getThumbnail call is made before the
      // event is awaited.
      upload(connection, new byte[100], late);
      assertTrue(await(() -> heard.contains(late + " SIZE32")), heard::toString);
      assertEquals(18, provider.getThumbnail(late, ThumbnailSize.SIZE32).getHeight(null));
      // An empty media name yields no thumbnail.
      assertNull(provider.getThumbnail("", ThumbnailSize.LARGE));
    }
  }
}
