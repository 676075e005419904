/*
 * Base for pseudo file reps identified only by a name string. That string serves as file name,
 * name and absolute path, while a separate description is used for display and logging. Tree
 * queries return neutral answers: no parent, no ancestors and empty listings. Calls that would add
 * children, remove the rep or attach an image sequence throw instead. Equality and hashing use
 * only the concrete class and the file name, so two reps of the same subclass with different
 * descriptions are equal.
 */
package com.ixvitix.api.file;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for special type file representations, which have no parent or
 * children relationships, or, perhaps more importantly, do not connect to a
 * local file system context.
 *
 */
public abstract class SpecialFileRep implements FileRep {

    private static final long serialVersionUID = 1L;
    
    private static final Logger log = LoggerFactory.getLogger(SpecialFileRep.class);

    /**
     * Shared zero-length array, so listing a special rep allocates nothing.
     */
    private static final SpecialFileRep[] EMPTY_FILES = new SpecialFileRep[0];

    private final String fileName;
    private final String description;

    /**
     * Uses the file name as the description as well.
     */
    public SpecialFileRep(String fileName) {
        this(fileName, fileName);
    }

    /**
     * Both values must be non-empty, so fileName is non-null in every instance because the fields
     * are final.
     */
    public SpecialFileRep(String fileName, String description) {
        if (fileName == null || fileName.isEmpty()) {
            throw new IllegalArgumentException("File name null or empty");
        }
        if (description == null || description.isEmpty()) {
            throw new IllegalArgumentException("Description null or empty");
        }
        this.fileName = fileName;
        this.description = description;
    }

    /**
     * Throws instead of returning null, so code that builds child paths finds the mistake at once.
     */
    @Override
    public FileRep getChild(String fileName) {
        throw new IllegalStateException("Special file reps are not allowed to have children");
    }

    @Override
    public FileRep getParent() {
        return null;
    }

    @Override
    public boolean isParentOf(FileRep other) {
        return false;
    }

    @Override
    public List<FileRep> getAncestors() {
        return Collections.emptyList();
    }

    @Override
    @Deprecated
    public String getName() {
        return fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getAbsolutePath() {
        return fileName;
    }

    /**
     * @return Description, the file name unless given separately
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String getExtension() {
        return FileUtils.getExtension(fileName, "");
    }

    @Override
    public String getFileSeparator() {
        // Better than nothing
        return "/";
    }

    /**
     * Reports found even though there is no file on disk to check.
     */
    @Override
    public boolean isFound() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public long getSize() {
        return 0L;
    }

    /**
     * The flag is ignored; both overloads give the same result.
     */
    @Override
    public SpecialFileRep[] getFiles(boolean noUse) {
        return getFiles();
    }

    @Override
    public SpecialFileRep[] getFiles() {
        // Each call logs a warning and returns the shared empty array.
        log.warn("Listing files of a special file [{}]", getDescription());
        return EMPTY_FILES;
    }

    @Override
    public List<FileRep> getFilesAsList(boolean noUse) {
        return getFilesAsList();
    }

    @Override
    public List<FileRep> getFilesAsList() {
        log.warn("Listing files of a special file [{}]", getDescription());
        return Collections.emptyList();
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    /**
     * Both removal methods throw rather than return false; isRemovable is false, so callers should
     * check it before removing.
     */
    @Override
    public boolean remove() {
        throw new UnsupportedOperationException("Not removable.");
    }

    @Override
    public boolean removeTree() {
        throw new UnsupportedOperationException("Not removable.");
    }

    /**
     * Because getClass is compared, a StreamFileRep and an NdiStreamFileRep are never equal, even
     * with the same file name. Example: new NdiStreamFileRep("u", "A") equals new
     * NdiStreamFileRep("u", "B"), since descriptions are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SpecialFileRep other = (SpecialFileRep) obj;
        if ((this.fileName == null) ? (other.fileName != null) : !this.fileName.equals(other.fileName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Built from fileName alone, matching equals, so reps that are equal land in the same hash
        // bucket.
        hash = 53 * hash + (this.fileName != null ? this.fileName.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // String concatenation and default rendering show the description, not the file name.
        return description;
    }

    @Override
    public boolean isSequence() {
        return false;
    }

    @Override
    public void setSequence(ImageSequence sequence) {
        // Special reps cannot take a sequence: this throws, while the read side reports none (null
        // sequence and key) and refreshing reports no change.
        throw new IllegalStateException("Special file reps cannot be sequences");
    }
    
    @Override
    public ImageSequence getSequence() {
        return null;
    }
    
    @Override
    public ImageSequenceKey getSequenceKey() {
        return null;
    }

    @Override
    public boolean refreshSequence(List<FileRep> files) {
        return false;
    }

}
