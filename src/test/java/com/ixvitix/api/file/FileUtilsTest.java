/*
 * Checks that temporary directories come out fresh and empty, and that recursive delete refuses a
 * directory outside the given bound. It also checks splitting and relativising of slash-separated
 * server paths.
 */
package com.ixvitix.api.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void createsFreshTempDirectoriesAndDeletesThemRecursively(@TempDir Path dir) throws IOException {
        String parent = dir.resolve("a/b").toString();
        // The parent "a/b" does not exist yet, and creation still succeeds twice with distinct
        // names.
        File first = FileUtils.createTempDirectory("work", parent);
        File second = FileUtils.createTempDirectory("work", parent);
        assertNotEquals(first, second);
        assertTrue(first.getName().startsWith("work_"));
        assertEquals(0, first.list().length);

        assertTrue(new File(first, "x").mkdir());
        // The second argument bounds the delete: "first" does not lie under "second", so the call
        // is refused, while under "parent" the directory goes together with its subdirectory "x".
        assertThrows(IllegalArgumentException.class, () -> FileUtils.recursiveDirectoryDelete(first, second.getPath()));
        FileUtils.recursiveDirectoryDelete(first, parent);
        assertFalse(first.exists());
    }

    @Test
    void splitsServerPaths() {
        // The tree lists the full path first, then each ancestor up to the separator root.
        assertArrayEquals(new String[] {"/a/b.png", "/a", "/"}, FileUtils.getPathTree("/a/b.png", false, "/"));
        assertArrayEquals(new String[] {"a", "b.png"}, FileUtils.getPathComponents("/a/b.png", false, "/"));
        assertEquals("x/y.png", FileUtils.getRelativePathServer("/media/x/y.png", "/media/"));
        // "/media2/x" begins with the text "/media" but lies outside that directory, and the call
        // rejects it.
        assertThrows(IllegalArgumentException.class, () -> FileUtils.getRelativePathServer("/media2/x", "/media"));
    }
}
