/*
 * Checks the timebase providers that StandInServer locates from a text file of provider URIs. Each
 * URI gives a type, a host, an optional port and a source whose trailing digits form its number.
 * The manager finds providers asynchronously and groups them per host. A refresh after the file
 * changes rereads it and fires property change events.
 */
package com.ixvitix.api.server.timebase;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Timebase providers the stand-in locates, from its data file, which the test edits. */
class DefaultProviderLocateManagerTest {

  @Test
  void locatesProvidersPerHostAndRefreshes(@TempDir Path dir) throws Exception {
    // One provider has no port and the other one names its port. The two are on different hosts.
    Path file = Files.write(dir.resolve("timebase.txt"), List.of("ltc://10.0.0.5/clock1", "mtc://10.0.0.6:11005/clock12"));
    try (StandInServer standIn = new StandInServer("--net_timebase_locate", file.toString())) {
      ProviderLocateManager manager = standIn.connected().getProviderLocateManager();
      // Locating runs in the background, so the test waits until both providers are known.
      assertTrue(await(() -> manager.getProviders().size() == 2));
      Map<String, Set<LocatedProvider>> perHost = manager.getProvidersPerHost();
      assertEquals(Set.of("10.0.0.5", "10.0.0.6"), perHost.keySet());
      LocatedProvider withPort = perHost.get("10.0.0.6").iterator().next();
      // The source "clock12" is split into the name "clock" and, in the next assertion, the number
      // 12.
      assertEquals(List.of("mtc", "10.0.0.6", "clock12", "clock"), List.of(withPort.getType(), withPort.getHost(), withPort.getSource(), withPort.getSourceName()));
      assertEquals(List.of(11005, 12), List.of(withPort.getHostPort(), withPort.getSourceNumber()));
      // A URI without a port gets 11001.
      assertEquals(11001, perHost.get("10.0.0.5").iterator().next().getHostPort());

      AtomicInteger changes = new AtomicInteger();
      manager.addPropertyChangeListener(ev -> changes.incrementAndGet());
      // The file gains a second provider on the first host, and refresh rereads it. Exactly one
      // property change is expected for the whole refresh.
      Files.write(file, List.of("ltc://10.0.0.5/clock1", "ltc://10.0.0.5/clock2", "mtc://10.0.0.6:11005/clock12"));
      manager.refresh();
      assertTrue(await(() -> changes.get() == 1));
      assertEquals(Set.of("clock1", "clock2"), manager.getProvidersPerHost().get("10.0.0.5").stream().map(LocatedProvider::getSource).collect(Collectors.toSet()));
    }
  }
}
