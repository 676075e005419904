/*
 * Checks that sequencify folds numbered image files into sequence entries and leaves other files,
 * directories and broken runs as single entries. The helper writes numbered files into a temporary
 * directory. The name helper prints sequences as ranges, so each test compares plain name lists.
 */
package com.ixvitix.api.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageSequenceUtilsTest {

    @TempDir
    Path dir;

    /**
     * Writes "seq_NNNN.png" files numbered from..to, then one file for each number in more, two
     * bytes each. For images(0, 49, 51, 52), n runs 0..51; n = 50 picks more[0] = 51 and n = 51
     * picks more[1] = 52.
     */
    private List<FileRep> images(int from, int to, int... more) throws IOException {
        List<FileRep> files = new ArrayList<>();
        for (int n = from; n <= to + more.length; n++) {
            String name = String.format("seq_%04d.png", n <= to ? n : more[n - to - 1]);
            files.add(new LocalFileRep(Files.write(dir.resolve(name), new byte[2]).toFile()));
        }
        return files;
    }

    private static List<String> names(List<FileRep> files) {
        // Sequence entries show their ranged name, such as "seq_[1 - 50].png", and all other
        // entries show the plain file name.
        return files.stream().map(f -> f.isSequence() ? f.getSequence().getNameWithLength() : f.getFileName()).collect(Collectors.toList());
    }

    @Test
    void detectsASequenceAmongTheFilesOfADirectory() throws IOException {
        images(1, 50);
        Files.write(dir.resolve(".hidden_0001.png"), new byte[1]);
        Files.write(dir.resolve("notes.txt"), new byte[1]);
        Files.createDirectory(dir.resolve("sub"));
        LocalFileRep parent = new LocalFileRep(dir.toFile());

        // The hidden file does not appear in the result, so files matched by the
        // HiddenFileRepMatcher passed here are left out.
        List<FileRep> listed = ImageSequenceUtils.sequencify(parent, parent.getFilesAsList(), null,
                HiddenFileRepMatcher.getInstance(), DirSequenceFirstFileRepByNameComparator.getInstance());
        // The directory comes first, then the sequence, then "notes.txt", although "n" sorts
        // before "s" by name.
        assertEquals(List.of("sub", "seq_[1 - 50].png", "notes.txt"), names(listed));
        FileRep sequence = listed.get(1);
        assertEquals("seq_%04d.png", sequence.getSequence().getPlaybackName());
        // The sequence size adds up its members: 50 files of 2 bytes each give 100.
        assertEquals(100, sequence.getSize());
        assertEquals(50, sequence.getFilesAsList().size());
        assertEquals("seq_0007.png", ImageSequenceUtils.playbackNameToSingleFilename("seq_%04d.png", 7));
        // The number 12345 needs five digits, more than "%04d" allows, so it is rejected.
        assertThrows(IllegalArgumentException.class, () -> ImageSequenceUtils.playbackNameToSingleFilename("seq_%04d.png", 12345));
    }

    @Test
    void splitsABrokenSequenceAndKeepsEveryFile() throws IOException {
        // Numbered from 0: 0..49, then 51 and 52 after the gap
        List<FileRep> fromZero = ImageSequenceUtils.sequencify(false, images(0, 49, 51, 52), null, null, FileRepByNameComparator.getInstance());
        // The gap at 50 ends the run; files after the gap stay single, so no file is lost.
        assertEquals(List.of("seq_[0 - 49].png", "seq_0051.png", "seq_0052.png"), names(fromZero));
        // Numbered from 1: 1..49, then 51
        List<FileRep> fromOne = ImageSequenceUtils.sequencify(false, images(1, 49, 51), null, null, FileRepByNameComparator.getInstance());
        assertEquals(List.of("seq_[1 - 49].png", "seq_0051.png"), names(fromOne));
    }

    @Test
    void shortOrLateStartingRunsStaySingleFiles() throws IOException {
        // A run of 49 files from 1 became a sequence above, but 48 files from 1 do not. Fifty
        // files starting at 2 also stay single, so every file comes back as its own entry.
        assertEquals(48, ImageSequenceUtils.sequencify(false, images(1, 48), null, null, null).size());
        assertEquals(50, ImageSequenceUtils.sequencify(false, images(2, 51), null, null, null).size());
    }
}
