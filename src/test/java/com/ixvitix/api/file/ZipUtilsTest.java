/*
 * Checks that a directory tree survives a zip and unzip round trip, empty folders included. It
 * also checks that lz4File writes a stream the LZ4 frame reader decodes, and that unzipping
 * refuses an entry that would land outside the target.
 */
package com.ixvitix.api.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jpountz.lz4.LZ4FrameInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @TempDir
    Path dir;

    @Test
    void zipsAndUnzipsADirectoryAndLz4CompressesAFile() throws IOException {
        Path source = Files.createDirectories(dir.resolve("src/sub"));
        Files.createDirectory(dir.resolve("src/empty"));
        Files.writeString(source.resolve("b.txt"), "hello");
        File zip = dir.resolve("out.zip").toFile();
        // Entries are stored relative to "src": they unpack to "out/sub/b.txt", not
        // "out/src/sub/b.txt".
        ZipUtils.zipDirectoryContents(zip, dir.resolve("src").toFile());
        ZipUtils.unzipDirectoryContents(zip, Files.createDirectory(dir.resolve("out")).toFile());
        assertEquals("hello", Files.readString(dir.resolve("out/sub/b.txt")));
        // The empty folder comes back too, so directories travel as entries of their own.
        assertTrue(Files.isDirectory(dir.resolve("out/empty")));

        File lz4 = dir.resolve("b.lz4").toFile();
        ZipUtils.lz4File(lz4, source.resolve("b.txt").toFile());
        // The library's frame reader decodes the output back to "hello", so lz4File writes the LZ4
        // frame format.
        try (InputStream in = new LZ4FrameInputStream(Files.newInputStream(lz4.toPath()))) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
    }

    @Test
    void rejectsAnEntryOutsideTheTargetDirectory() throws IOException {
        File zip = dir.resolve("evil.zip").toFile();
        try (OutputStream out = Files.newOutputStream(zip.toPath()); ZipOutputStream zos = new ZipOutputStream(out)) {
            // The entry name climbs one level above any target it is unpacked into.
            zos.putNextEntry(new ZipEntry("../outside.txt"));
            zos.closeEntry();
        }
        File target = Files.createDirectory(dir.resolve("out")).toFile();
        // Unzipping this entry throws IOException, and the next line checks that nothing was
        // written beside the target.
        assertThrows(IOException.class, () -> ZipUtils.unzipDirectoryContents(zip, target));
        assertFalse(Files.exists(dir.resolve("outside.txt")));
    }
}
