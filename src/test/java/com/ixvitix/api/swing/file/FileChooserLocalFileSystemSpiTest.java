/*
 * Exercises the local file system provider used by the file chooser. It works against a temporary
 * directory holding one plain file and one dot-named file, and covers parent and child lookups,
 * listing, hidden status, display name and path, and the roots.
 */
package com.ixvitix.api.swing.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileChooserLocalFileSystemSpiTest {

    @Test
    void walksTheFileSystemAsTheFileChooserSeesIt(@TempDir Path dir) throws IOException {
        FileChooserLocalFileSystemSpi spi = new FileChooserLocalFileSystemSpi();
        File parent = spi.createFile(dir.toString());
        File child = spi.getChild(parent, "x.txt");
        File hidden = spi.getChild(parent, ".hidden");
        assertTrue(child.createNewFile() && hidden.createNewFile());

        assertEquals(parent, spi.getParent(child));
        assertTrue(spi.isParent(parent, child));
        // Neither "no" nor "no/such" exists, yet the parent is still worked out from the path
        // alone.
        assertEquals(new File(parent, "no"), spi.getParentIncludingHypothetical(new File(parent, "no/such")));
        // The count of 2 shows that the dot-named file is listed along with the plain one.
        assertEquals(2, spi.listFiles(parent).length);
        assertTrue(spi.isHidden(hidden));
        assertEquals("x.txt", spi.getDisplayName(child));
        assertEquals(child.getAbsolutePath(), spi.getDisplayPath(child));
        // At least one of the listed roots must be recognized by isRoot.
        assertTrue(Arrays.asList(spi.listRoots()).stream().anyMatch(spi::isRoot));
    }
}
