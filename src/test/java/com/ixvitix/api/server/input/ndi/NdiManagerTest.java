/*
 * Runs a StandInServer whose --ndi_find file lists NDI sources, then checks the NdiManager's
 * source list. It also checks that a refresh after the file is rewritten fires one property
 * change, and that a refresh returning the same answer fires none.
 */
package com.ixvitix.api.server.input.ndi;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NDI sources as the stand-in finds them in its data file, which the test edits. */
class NdiManagerTest {

  @Test
  void listsSourcesAndHearsTheirChange(@TempDir Path dir) throws Exception {
    // Each line is an address used as the source id, one space, then the description, which may
    // contain its own spaces.
    Path sources = Files.write(dir.resolve("ndi.txt"), List.of("10.0.0.21:5961 STUDIO-A (Camera 1)"));
    try (StandInServer standIn = new StandInServer("--ndi_find", sources.toString())) {
      NdiManager ndi = standIn.connected().getNdiManager();
      assertTrue(await(() -> ndi.sources().length == 1));
      assertEquals("STUDIO-A (Camera 1)", ndi.access("10.0.0.21:5961").getDescription());

      AtomicInteger changes = new AtomicInteger();
      ndi.addPropertyChangeListener(ev -> changes.incrementAndGet());
      // The file is rewritten before refreshSources is called, so the answer to that refresh holds
      // two sources.
      Files.write(sources, List.of("10.0.0.21:5961 STUDIO-A (Camera 1)", "10.0.0.22:5961 STUDIO-B (Graphics)"));
      ndi.refreshSources();
      assertTrue(await(() -> changes.get() == 1));
      assertEquals(List.of("10.0.0.21:5961", "10.0.0.22:5961"), List.copyOf(ndi.sourceIds()));

      ndi.refreshSources(); // the same answer again changes nothing
      // await cannot prove that an event never arrives, so the test waits a fixed time before
      // checking that the count is still 1.
      Thread.sleep(300);
      assertEquals(1, changes.get());
    }
  }
}
