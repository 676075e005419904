/*
 * Writes directory trees to ZIP archives, extracts ZIP archives into a directory, and compresses
 * single files into the LZ4 frame format. Zipping is mutually recursive: zipDirectoryContents
 * lists a directory and passes the files to zipFiles, which calls back for each subdirectory with
 * a longer "/"-joined prefix. One buffer is reused for every copy in a run. Overloads that take a
 * stream leave that stream open, while those that take a File open and close it themselves.
 */
package com.ixvitix.api.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.jpountz.lz4.LZ4FrameOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zip file utilities.
 *
 */
public final class ZipUtils {

    private static final Logger log = LoggerFactory.getLogger(ZipUtils.class);

    private ZipUtils() {
    }

    public static void zipDirectoryContents(File targetFile, File directory) throws IOException {
        // Opens and closes the archive file around the stream-based overload.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            zipDirectoryContents(fos, directory);
        }
    }

    public static void zipDirectoryContents(OutputStream target, File directory) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(target);
        zos.setMethod(ZipOutputStream.DEFLATED);
        zos.setLevel(Deflater.BEST_COMPRESSION);
        byte[] buffer = new byte[1024 * 1024];
        zipDirectoryContents(zos, directory, null, buffer);
        // finish writes the ZIP central directory without closing target, so the archive is
        // complete while the caller still owns the stream.
        zos.finish();
    }

    public static void zipDirectoryContents(ZipOutputStream zos, File directory, String prefix, byte[] buffer) throws IOException {
        // directory must be an existing, readable directory; otherwise listFiles returns null and
        // the loop in zipFiles throws NullPointerException.
        File[] files = directory.listFiles();
        zipFiles(zos, files, prefix, buffer);
    }

    public static void zipFiles(ZipOutputStream zos, File[] files, String prefix, byte[] buffer) throws IOException {
        for (File file : files) {
            // Example: prefix "a/b" and file c.txt give "a/b/c.txt", and a null or empty prefix
            // gives "c.txt". Entries follow listFiles order, which has no guaranteed order.
            String relativeFileName = ((prefix == null || prefix.isEmpty()) ? "" : (prefix + "/")) + file.getName();
            if (file.isDirectory()) {
                // The trailing "/" marks a directory entry for ZipEntry.isDirectory on extraction
                // and keeps empty directories in the archive.
                zos.putNextEntry(new ZipEntry(relativeFileName + "/"));
                zos.closeEntry();
                zipDirectoryContents(zos, file, relativeFileName, buffer);
            }
            else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // The entry is opened only after the input file has opened, so an unreadable
                    // file fails before an empty entry is written.
                    zos.putNextEntry(new ZipEntry(relativeFileName));
                    StreamUtils.copyStream(fis, zos, false, buffer);
                    zos.closeEntry();
                }
            }
        }
    }

    public static void lz4File(File targetFile, File sourceFile) throws IOException {
        try (InputStream in = Files.newInputStream(sourceFile.toPath());
             FileOutputStream out = new FileOutputStream(targetFile);
             LZ4FrameOutputStream lzOut = new LZ4FrameOutputStream(out)) {
            byte[] buffer = new byte[8196];
            StreamUtils.copyStream(in, lzOut, false, buffer);
            lzOut.close();
            in.close();
        }
    }

    /**
     * Here targetFile is the archive that is read, and directory is where its entries are written.
     */
    public static void unzipDirectoryContents(File targetFile, File directory) throws IOException {
        try (FileInputStream fis = new FileInputStream(targetFile)) {
            unzipDirectoryContents(fis, directory);
        }
    }

    public static void unzipDirectoryContents(InputStream source, File directory) throws IOException {
        ZipInputStream zis = new ZipInputStream(source);
        // 1 MiB buffer reused for every entry in the archive.
        byte[] buffer = new byte[1024 * 1024];
        unzipDirectoryContents(zis, directory, buffer);
    }

    public static void unzipDirectoryContents(ZipInputStream zis, File directory, byte[] buffer) throws IOException {
        // The trailing separator stops a sibling from passing the prefix test. Example: with
        // directory /tmp/out, entry "../out2/f" resolves to /tmp/out2/f, which does not start with
        // "/tmp/out/", so it is rejected.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        // Each getNextEntry call moves past the previous entry, and reads from zis end at the
        // current entry's end, so copyStream copies exactly one entry.
        for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
            String name = entry.getName();
            File entryFile = new File(directory, name);
            // Reject entries that would escape the target directory
            if (!entryFile.getCanonicalPath().startsWith(directoryPath)) {
                throw new IOException("Zip entry outside target directory [" + name + "]");
            }
            if (entry.isDirectory()) {
                boolean mkdirsOk = entryFile.mkdirs();
                // mkdirs returns false when the directory already exists, so the isDirectory check
                // lets repeated or pre-existing directories through.
                if (!mkdirsOk && !entryFile.isDirectory()) {
                    throw new IOException("Failed to crate directory [" + directory.getAbsolutePath() + "] (reason unkown)");
                }
            }
            else {
                // Parent directories are not created here: a file entry relies on an earlier
                // directory entry having made its folder, otherwise FileOutputStream throws
                // FileNotFoundException.
                try (FileOutputStream fos = new FileOutputStream(entryFile)) {
                    StreamUtils.copyStream(zis, fos, false, buffer);
                }
            }
        }
    }

}
