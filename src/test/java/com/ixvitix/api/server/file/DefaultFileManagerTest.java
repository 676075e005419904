package com.ixvitix.api.server.file;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The server's files through the connection's file manager (data service 3) on the stand-in's media root. */
class DefaultFileManagerTest {

  private static List<String> names(List<ServerFileRep> files) {
    return files.stream().map(ServerFileRep::getFileName).toList();
  }

  @Test
  void statTreeListCopyMoveDeleteMkdir() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      Path root = standIn.server.getMediaRoot();
      Files.createDirectories(root.resolve("clips"));
      Files.write(root.resolve("clips/a.mov"), new byte[1000]);
      Files.write(root.resolve("b.txt"), new byte[3]);
      FileManager files = standIn.connected().getFileManager();

      ServerFileRep[] roots = files.roots();
      assertEquals(1, roots.length);
      assertEquals("/ixvitix/media", roots[0].getAbsolutePath());
      assertTrue(roots[0].isDirectory());
      assertEquals(1000, files.stat("/ixvitix/media/clips/a.mov").getSize());

      ServerFileTree tree = files.tree("/ixvitix/media", 2);
      assertEquals(List.of("b.txt", "clips"), List.of(tree.getChildren()[0].getName(), tree.getChildren()[1].getName()));
      ServerFileTree clip = tree.getChildren()[1].getChildren()[0];
      assertEquals("/ixvitix/media/clips", clip.getLocation());
      assertEquals("file", clip.getType());
      assertFalse(files.tree("/ixvitix/media", 1).getChildren()[1].hasChildren());

      assertEquals(List.of("b.txt", "clips"), names(files.list(roots[0])));
      assertEquals(List.of("clips"), names(files.list(roots[0], (dir, name) -> !name.contains("."))));
      ServerFileRep folder = files.access("/ixvitix/media/clips");
      assertEquals(List.of("a.mov"), folder.getFilesAsList().stream().map(f -> f.getFileName()).toList());
      assertEquals(1000, folder.getChild("a.mov").getSize());

      assertTrue(files.mkdir("/ixvitix/media/stills"));
      files.copy("/ixvitix/media/b.txt", "/ixvitix/media/stills/c.txt");
      files.move("/ixvitix/media/b.txt", "/ixvitix/media/stills/b.txt");
      assertEquals(List.of("b.txt", "c.txt"), names(files.list(files.access("/ixvitix/media/stills"))));
      assertFalse(Files.exists(root.resolve("b.txt")));
      assertTrue(files.delete("/ixvitix/media/stills/c.txt"));
      assertFalse(files.stat("/ixvitix/media/stills/c.txt").isFound());
    }
  }

  @Test
  void missingPathsAndFailedOperations() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      Files.write(standIn.server.getMediaRoot().resolve("a.mov"), new byte[1]);
      FileManager files = standIn.connected().getFileManager();

      assertFalse(files.stat("/ixvitix/media/gone.mov").isFound());
      assertFalse(files.access("/ixvitix/media/gone").isFound());
      assertTrue(files.list(files.access("/ixvitix/media/gone")).isEmpty());
      // nothing to delete: "unnecessary", and no side file deletes follow
      assertFalse(files.delete("/ixvitix/media/gone.mov"));
      FileManagerException move = assertThrows(FileManagerException.class,
          () -> files.move("/ixvitix/media/a.mov", "/ixvitix/media/no/such/a.mov"));
      assertTrue(move.getMessage().startsWith("Failed to move file: "), move.getMessage());
      assertThrows(FileManagerException.class, () -> files.copy("/ixvitix/media/gone.mov", "/ixvitix/media/b.mov"));
      assertThrows(FileManagerException.class, () -> files.mkdir("/ixvitix/media/a.mov"));
      // a path the server does not serve: an empty LIST reply
      FileManagerException list = assertThrows(FileManagerException.class, () -> files.stat("/etc"));
      assertTrue(list.getCause().getMessage().contains("Failed to list contents for path [/etc]"), list.getCause().getMessage());
      assertTrue(files.stat("/ixvitix/media/a.mov").isFound());
    }
  }
}
