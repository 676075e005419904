/*
 * Checks a round trip of a calibration file through StandInServer's Vioso service, whose files
 * live in a folder given at start. The test uploads with ViosoTransferer, lists with
 * ViosoHttpApiClient, downloads with the transferer, then deletes and stops calibration through
 * the client. Last, it checks what each call does when a file is missing.
 */
package com.ixvitix.api.server.vioso;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.StaticServerAddress;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vioso calibration files on the stand-in's port 80, kept in a folder of its own. */
class ViosoTransfererTest {

  @Test
  void uploadsListsDownloadsDeletesAndStops(@TempDir Path dir) throws Exception {
    // The file name contains a space, and the content includes a byte above 127, so the
    // comparisons below catch any change to bytes or name.
    Path calibration = Files.write(dir.resolve("wall 1.vwf"), new byte[] {0, 13, 10, 45, 45, (byte) 255});
    try (StandInServer standIn = new StandInServer("--vioso-root", dir.resolve("server").toString())) {
      StaticServerAddress address = new StaticServerAddress("127.0.0.1");
      ViosoTransferer transferer = new ViosoTransferer(address);
      // The server stores the file under its local name, and the second argument plays no part in
      // that.
      transferer.upload(calibration.toFile(), "ignored", null);
      assertArrayEquals(Files.readAllBytes(calibration), Files.readAllBytes(dir.resolve("server/wall 1.vwf")));
      ViosoHttpApiClient api = new ViosoHttpApiClient(address, true);
      assertEquals(List.of("wall 1.vwf"), api.getViosoFilenames());

      File back = dir.resolve("back.vwf").toFile();
      transferer.download("wall 1.vwf", back, null);
      assertArrayEquals(Files.readAllBytes(calibration), Files.readAllBytes(back.toPath()));

      api.deleteViosoFile("wall 1.vwf");
      assertEquals(List.of(), api.getViosoFilenames());
      // Stopping calibration completes without an exception.
      api.stopViosoCalibration();

      // a file that is not there: the download leaves the local file as it was, the delete fails
      File none = dir.resolve("none.vwf").toFile();
      // Downloading a file the server no longer has does not create the local file.
      transferer.download("wall 1.vwf", none, null);
      assertFalse(none.exists());
      // Deleting the same file again throws, while an upload from a missing local file fails
      // already on the local side.
      assertThrows(ViosoApiException.class, () -> api.deleteViosoFile("wall 1.vwf"));
      assertThrows(FileNotFoundException.class, () -> transferer.upload(none, "ignored", null));
    }
  }
}
