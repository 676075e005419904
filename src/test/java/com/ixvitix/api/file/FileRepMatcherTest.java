/*
 * Checks file matchers combined with and, or and not, then sorted in directory-first name order.
 * It also checks how the case flag of the name-pattern, path-pattern and path-equals matchers
 * changes the result.
 */
package com.ixvitix.api.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRepMatcherTest {

    @TempDir
    Path dir;

    @Test
    void filtersAndSortsTheFilesOfADirectory() throws IOException {
        // Each name is aimed at one matcher: an upper-case extension, a thumbnail, a metadata
        // file, hidden audio, visible audio and a text file that no matcher admits.
        for (String name : new String[] {"Clip.MOV", "a.jpg.thumb", "clip.mov.meta", ".hidden.wav", "song.wav", "b.txt"}) {
            Files.write(dir.resolve(name), new byte[1]);
        }
        Files.createDirectory(dir.resolve("Sub"));
        // A file passes when it is none of hidden, thumbnail or metadata, and is a directory,
        // audio or has extension MOV or jpg. So ".hidden.wav" is audio but is dropped as hidden,
        // and "b.txt" fails the second group.
        FileRepMatcher visibleMedia = new AndFileRepMatcher(
                new NotFileRepMatcher(new OrFileRepMatcher(HiddenFileRepMatcher.getInstance(),
                        ThumbnailFileRepMatcher.getInstance(), MetadataFileRepMatcher.getInstance())),
                new OrFileRepMatcher(DirectoryFileRepMatcher.getInstance(), AudioFileRepMatcher.getInstance(),
                        new ExtensionFileRepMatcher("MOV", "jpg")));

        List<String> names = new LocalFileRep(dir.toFile()).getFilesAsList().stream().filter(visibleMedia::matches)
                .sorted(DirFirstFileRepByNameComparator.getInstance()).map(FileRep::getFileName).collect(Collectors.toList());
        // "Sub" sorts after "Clip" by name whether or not case counts, so its first place comes
        // from the directory-first rule.
        assertEquals(List.of("Sub", "Clip.MOV", "song.wav"), names);
    }

    @Test
    void patternAndPathMatchersFollowTheirCaseFlag() {
        LocalFileRep clip = new LocalFileRep(dir.resolve("Clip.MOV").toFile());
        // The one-argument constructor matches with case, so ".*\.mov" misses "Clip.MOV"; passing
        // false ignores case.
        assertTrue(new FileNamePatternFileRepMatcher(".*\\.mov", false).matches(clip));
        assertFalse(new FileNamePatternFileRepMatcher(".*\\.mov").matches(clip));
        assertTrue(new AbsolutePathPatternFileRepMatcher(".*CLIP\\.mov", false).matches(clip));
        // Even ignoring case, a bare "CLIP" fails while ".*CLIP\.mov" passes, so the pattern is
        // not searched for anywhere inside the path.
        assertFalse(new AbsolutePathPatternFileRepMatcher("CLIP", false).matches(clip));
        String upperPath = clip.getAbsolutePath().toUpperCase();
        assertTrue(new AbsolutePathEqualsFileRepMatcher(upperPath, false).matches(clip));
        assertFalse(new AbsolutePathEqualsFileRepMatcher(upperPath).matches(clip));
    }

    @Test
    void sameNamesSortByPath() {
        LocalFileRep deeper = new LocalFileRep(dir.resolve("b/a.png").toFile());
        LocalFileRep upper = new LocalFileRep(dir.resolve("A.png").toFile());
        // The names "A.png" and "a.png" differ only in case, so the order falls to the paths,
        // where ".../A.png" precedes ".../b/a.png".
        assertTrue(FileRepByNameComparator.getInstance().compare(upper, deeper) < 0);
    }
}
