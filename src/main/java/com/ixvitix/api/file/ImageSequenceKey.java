/*
 * Identifies which image sequence a file belongs to, using one anchor file: the file name before
 * its trailing digits, the digit count, the extension and the directory prefix of its absolute
 * path. Files that agree on all four give equal keys, which is how the sequence grouping collects
 * them into one HashMap bucket. All fields are final, so the hash is worked out once in the
 * constructor and reused.
 */
package com.ixvitix.api.file;

import java.util.Objects;

public class ImageSequenceKey {

    private static final long serialVersionUID = 1L;

    // Used for holding name separate from connected path
    private final String name;
    private final Integer numberCount;
    private final String extension;

    // Used for holding name and connected path - for hash
    private final String path;

    /**
     * Cached hash, valid because every field it reads is final.
     */
    private final int hashCode;

    public ImageSequenceKey(FileRep anchor) {
        this.name = ImageSequenceUtils.extractSequenceName(anchor);
        this.numberCount = ImageSequenceUtils.extractSequenceNumberCount(anchor, this.name);
        this.extension = FileUtils.getExtension(anchor);
        // Absolute path with the file name cut off the end, e.g. "/a/b/shot_0001.png" with name
        // "shot_0001.png" gives "/a/b/".
        this.path = ImageSequenceUtils.pathFromAbsolutePath(anchor.getAbsolutePath(), anchor.getFileName());
        // Must run last, since it reads all four fields assigned above.
        this.hashCode = this.computeHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a plain key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ImageSequenceKey other = (ImageSequenceKey) obj;

        // Objects.equals treats two null fields as equal and one null as a mismatch.
        if (!Objects.equals(this.name, other.getName())) {
            return false;
        }
        if (!Objects.equals(this.numberCount, other.getNumberCount())) {
            return false;
        }
        if (!Objects.equals(this.extension, other.getExtension())) {
            return false;
        }
        if (!Objects.equals(this.path, other.getPath())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    private int computeHashCode() {
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.name);
        hash = 11 * hash + Objects.hashCode(this.numberCount);
        hash = 11 * hash + Objects.hashCode(this.extension);
        hash = 11 * hash + Objects.hashCode(this.path);
        return hash;
    }

    @Override
    public String toString() {
        return "Key{" + "name=" + this.name + ", numberCount=" + this.numberCount + ", extension=" + this.extension + ", path=" + this.path + '}';
    }

    public String getName() {
        return this.name;
    }

    public Integer getNumberCount() {
        return this.numberCount;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getPath() {
        return this.path;
    }

}
