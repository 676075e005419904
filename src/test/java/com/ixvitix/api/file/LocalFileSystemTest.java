/*
 * Checks the local file system helpers in a temporary directory: child, parent and list lookups,
 * the parent of a path that does not exist, and how roots are named.
 */
package com.ixvitix.api.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileSystemTest {

    @Test
    void walksTheLocalFileSystem(@TempDir Path dir) throws IOException {
        File parent = dir.toFile();
        File child = LocalFileSystem.getChild(parent, "x.txt");
        assertTrue(child.createNewFile());
        assertTrue(LocalFileSystem.isParent(parent, child));
        assertEquals(parent, LocalFileSystem.getParent(child));
        assertArrayEquals(new File[] {child}, LocalFileSystem.listFiles(parent));
        // Listing a plain file gives an empty array rather than null.
        assertEquals(0, LocalFileSystem.listFiles(child).length);

        File missing = new File(parent, "missing");
        // getParent yields null for a file that does not exist, while the hypothetical variant
        // still takes the parent from the path.
        assertNull(LocalFileSystem.getParent(missing));
        assertEquals(parent, LocalFileSystem.getParentIncludingHypothetical(missing));

        // Takes the first root, so the test relies on the platform reporting at least one.
        File root = LocalFileSystem.listRoots()[0];
        assertTrue(LocalFileSystem.isRoot(root));
        // A root shows its absolute path both as its display name and as the name of its
        // LocalFileRep.
        assertEquals(root.getAbsolutePath(), LocalFileSystem.getDisplayName(root));
        assertEquals(root.getAbsolutePath(), new LocalFileRep(root).getName());
    }
}
