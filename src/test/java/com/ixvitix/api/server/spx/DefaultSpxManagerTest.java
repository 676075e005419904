/*
 * Checks how the SPX manager reports on StandInServer's SPX service, both with a projects folder
 * and without one. Each subfolder of that folder is a project, and the .json files inside it are
 * the project's rundowns. Names come back sorted and without the extension, whatever order they
 * were created in.
 */
package com.ixvitix.api.server.spx;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SPX on the stand-in's port 5656: projects are folders, rundowns the .json files in them. */
class DefaultSpxManagerTest {

  @Test
  void readsProjectsWithRundowns(@TempDir Path dir) throws Exception {
    // Sports is created before News, yet the manager lists News first, so project order comes from
    // sorting and not from creation.
    Files.createDirectories(dir.resolve("Sports"));
    Files.createDirectories(dir.resolve("News"));
    Files.writeString(dir.resolve("News/morning.json"), "{}");
    Files.writeString(dir.resolve("News/evening.json"), "{}");
    try (StandInServer standIn = new StandInServer("--spx-projects", dir.toString())) {
      SpxManager spx = standIn.connected().getSpxManager();
      assertTrue(spx.isSpxEnabled(false));
      assertEquals("http://127.0.0.1:5656/", spx.getSpxControllerUrl());
      // Project names are sorted alphabetically.
      assertEquals(List.of("News", "Sports"), spx.getProjectNames(false));
      List<SpxProject> projects = spx.getProjects(false);
      // Rundowns are sorted too, "evening" before "morning", and the ".json" extension is
      // stripped. A project folder with no files gets an empty rundown list.
      assertEquals(List.of(new SpxProject("News", List.of(new SpxRundown("evening"), new SpxRundown("morning"))),
          new SpxProject("Sports", List.of())), projects);
    }
  }

  @Test
  void isDisabledWithoutSpxAndHasNoProjectsWithoutItsFolder(@TempDir Path dir) throws Exception {
    // With SPX switched off, the manager reports it disabled and lists no projects.
    try (StandInServer standIn = new StandInServer("--spx", "false")) {
      SpxManager spx = standIn.connected().getSpxManager();
      assertFalse(spx.isSpxEnabled(true));
      assertEquals(List.of(), spx.getProjects(false));
    }
    // A projects folder that does not exist still leaves SPX enabled, but yields no project names.
    try (StandInServer standIn = new StandInServer("--spx-projects", dir.resolve("none").toString())) {
      SpxManager spx = standIn.connected().getSpxManager();
      assertTrue(spx.isSpxEnabled(false));
      assertEquals(List.of(), spx.getProjectNames(true));
    }
  }
}
