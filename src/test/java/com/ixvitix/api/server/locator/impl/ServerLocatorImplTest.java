package com.ixvitix.api.server.locator.impl;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.version.VersionNumberImpl;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/**
 * Locates the stand-in media server, run in a network namespace (stubs/mediaserver/netns.sh): the
 * locator turns multicast loopback off, so it only finds servers on another host. Needs root.
 */
class ServerLocatorImplTest {

  /**
   * Runs the command with this JVM's console. The test fails, with the command line as the
   * message, unless the command exits with 0.
   */
  private static void run(String... command) throws Exception {
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
  }

  @Test
  void locatesTheStandInOnAnotherHost() throws Exception {
    // When not run as root, the test is skipped rather than failed.
    assumeTrue("root".equals(System.getProperty("user.name")), "ip netns needs root");
    run("bash", "stubs/mediaserver/netns.sh", "up");
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    Process standIn = new ProcessBuilder("ip", "netns", "exec", "ixvitix-stand-in", java, "-cp", System.getProperty("java.class.path"),
        "mediaserverstub.MediaServerStub", "--locator", "true", "--bind", "0.0.0.0").redirectErrorStream(true).start();
    try {
      // stderr is merged into stdout, so an early failure shows up as this first line. The line
      // must report the locator before any search starts.
      String started = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
      assertTrue(started != null && started.contains("locator on"), started);

      List<ServerInfo> found = new ServerLocatorImpl().locateServers();
      // Other servers on the network may answer too, so the result is filtered by address instead
      // of taking the first entry.
      ServerInfo info = found.stream().filter(i -> i.getAddress().getIp().equals("10.211.0.2")).findFirst().orElseThrow();
      assertEquals("Stand-in media server", info.getName());
      assertEquals(new VersionNumberImpl("3.6.0"), info.getServerReleaseVersion());

      List<ServerInfo> located = new CopyOnWriteArrayList<>();
      // The incremental locator is stopped as soon as locateServers returns. The server must
      // already have reached the callback by then for the contains check to pass.
      new IncrementalServerLocatorImpl().locateServers(located::add).stop();
      assertTrue(located.contains(info));
    } finally {
      standIn.destroy();
      standIn.waitFor();
      run("bash", "stubs/mediaserver/netns.sh", "down");
    }
  }
}
