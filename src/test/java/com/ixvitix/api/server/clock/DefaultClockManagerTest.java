/*
 * Checks that a connection's server time estimate lies within one second of the StandInServer's
 * epoch-nanosecond clock, both right after connect and after the clock manager resynchronizes.
 */
package com.ixvitix.api.server.clock;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.time.ServerTimeProvider;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Server time: the stand-in's clock counts nanoseconds since the epoch, unlike this JVM's nanoTime. */
class DefaultClockManagerTest {

  /**
   * Builds wall-clock time as nanoseconds since the epoch, the same scale as the server clock, so
   * the two can be compared directly.
   */
  private static long epochNs() {
    Instant now = Instant.now();
    return now.getEpochSecond() * 1_000_000_000L + now.getNano();
  }

  @Test
  void estimatesServerTimeAndResynchronizes() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      ServerTimeProvider atConnect = connection.getServerTimeProvider();
      assertEquals(epochNs(), atConnect.getEstimatedServerTimeNs(), TimeUnit.SECONDS.toNanos(1));

      ClockManager clockManager = connection.getClockManager();
      clockManager.resynchronizeClock();
      // Resynchronizing replaces the connection's time provider with a new object rather than
      // updating the old one.
      assertNotSame(atConnect, connection.getServerTimeProvider());
      assertEquals(epochNs(), clockManager.getEstimatedServerTimeNs(), TimeUnit.SECONDS.toNanos(1));
    }
  }
}
