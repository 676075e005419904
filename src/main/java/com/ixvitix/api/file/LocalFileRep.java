/*
 * Implements the file abstraction over java.io.File, always holding an absolute path. Sequence
 * state inherited from the base class changes behaviour. A rep marked as a sequence reports the
 * sequence's name and summed size, and lists its matching sibling files from the parent directory
 * instead of its own children. Equality and hash use only the File, so two reps of one path are
 * equal whatever their sequence state.
 */
package com.ixvitix.api.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileRep extends AbstractFileRep {

    private static final long serialVersionUID = 1L;
    /**
     * Shared zero-length result for listings that fail or find nothing; it is safe to share
     * because an empty array cannot be changed.
     */
    private static final LocalFileRep[] EMPTY_FILES = new LocalFileRep[0];
    private static final Logger log = LoggerFactory.getLogger(LocalFileRep.class);
    private final File file;

    public LocalFileRep(File file) {
        if (file == null) {
        	throw new IllegalArgumentException("Null file");
        }
        // Making the path absolute lets getParent reach real parents even when the caller passed a
        // relative path.
        this.file = file.getAbsoluteFile();
    }

    public LocalFileRep(String path) {
    	if (path == null) {
    		throw new IllegalArgumentException("Null path");
    	}
        this.file = new File(path).getAbsoluteFile();
    }

    @Override
    public LocalFileRep getChild(String fileName) {
        // The child is not checked for existence.
        return new LocalFileRep(new File(this.file, fileName));
    }

    @Override
    public LocalFileRep getParent() {
        File parent = this.file.getParentFile();
        // getParentFile gives null at a filesystem root.
        if (parent == null) {
            return null;
        }
        return new LocalFileRep(parent);
    }

    @Override
    @Deprecated
    public String getName() {
        String name;
        if (this.isSequence()) {
            name = this.getSequence().getNameWithLength();
        } else {
            name = this.file.getName();
        }
        // A root such as "/" has an empty File name, so it falls through to its absolute path.
        if (!name.isEmpty()) {
        	return name;
        }
        if (LocalFileSystem.isRoot(this.file)) {
        	return this.file.getAbsolutePath();
        }
        log.warn("Failed to find reasonable name for file [{}]", this.file);
        return "? - " + this.file.getAbsolutePath();
    }

    @Override
    public String getFileName() {
        return this.file.getName();
    }

    @Override
    public String getAbsolutePath() {
        return this.file.getAbsolutePath();
    }

    /**
     * Returns this platform's default name-separator character.
     *
     * @return The default name-separator.
     */
    @Override
    public String getFileSeparator() {
      return File.separator;
    }


    @Override
    public boolean isFound() {
        return this.file.exists();

    }

    @Override
    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    @Override
    public long getSize() {
        // For a sequence this is the size sum stored in the sequence, not the length of the anchor
        // file.
        if (this.isSequence()) {
            return this.sequence.getFileSizeSum();
        } else {
            return this.file.length();
        }
    }

    @Override
    public LocalFileRep[] getFiles() {
        return this.getFiles(true);
    }

	@Override
	public LocalFileRep[] getFiles(boolean enforceSequenceLength) {
		// A sequence rep may be a plain file, so both tests are needed before refusing to list.
		if (!this.isDirectory() && !this.isSequence()) {
			log.warn("Listing files of a non-directory file [{}]", this.getAbsolutePath());
			return EMPTY_FILES;
		}
		File[] files;
		if (this.isDirectory()) {
			files = this.file.listFiles();
		} else {
			ImageSequenceFilter filter = new ImageSequenceFilter(this.getSequence(), enforceSequenceLength);
			// Lists the anchor's siblings that the filter accepts; enforceSequenceLength is passed
			// through to the filter unchanged.
			files = this.file.getParentFile().listFiles(filter);
		}
		// listFiles returns null when the path is not a readable directory or an I/O error occurs.
		if (files == null) {
			log.error("Failed to list files of [{}]", this.getAbsolutePath());
			return EMPTY_FILES;
		}
		if (files.length == 0) {
			return EMPTY_FILES;
		}
		return wrap(files);
	}

    @Override
    public List<FileRep> getFilesAsList() {
        return this.getFilesAsList(true);
    }

	@Override
	public List<FileRep> getFilesAsList(boolean enforceSequenceLength) {
		// Same rules as getFiles, but results are returned as a new mutable list. The wrapped
		// entries carry no sequence state.
		if (!this.isDirectory() && !this.isSequence()) {
			log.warn("Listing files of a non-directory file [{}]", this.getAbsolutePath());
			return Collections.emptyList();
		}
		File[] files;
		if (this.isDirectory()) {
			files = this.file.listFiles();
		} else {
			ImageSequenceFilter filter = new ImageSequenceFilter(this.getSequence(), enforceSequenceLength);
			files = this.file.getParentFile().listFiles(filter);
		}
		if (files == null) {
			log.error("Failed to list files of [{}]", this.getAbsolutePath());
			return Collections.emptyList();
		}
		if (files.length == 0) {
			return Collections.emptyList();
	    }
	    List<FileRep> fileReps = new ArrayList<>(files.length);
	    for (int i = 0; i < files.length; i++) {
	        fileReps.add(new LocalFileRep(files[i]));
	    }
	
	    return fileReps;
	}

    public File getBackingFile() {
        return this.file;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean remove() {
        // When delete fails, existence is checked to tell a real failure from a file that is
        // already gone.
        boolean deleteOk = this.file.delete();
        if (!deleteOk) {
            if (this.file.exists()) {
                log.error("Failed to delete file [{}] (can write is {})", this.getAbsolutePath(), this.file.canWrite());
                return false;
            } else { // file may have been deleted when checked for existence
                log.info("File [{}] does not exist", this.getAbsolutePath());
                // A missing file counts as success because the end state, no file, is reached.
                return true;
            }
        } else { // successfully deleted the file
            return true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LocalFileRep other = (LocalFileRep) obj;
        // Both constructors reject null, so this reduces to File.equals, which compares abstract
        // paths.
        if (this.file != other.file && (this.file == null || !this.file.equals(other.file))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes only the File, matching equals.
        hash = 17 * hash + (this.file != null ? this.file.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return this.getAbsolutePath();
    }

    /**
     * Wraps each File in its own new rep; none of them carries sequence state.
     */
    public static LocalFileRep[] wrap(File[] files) {
        LocalFileRep[] fileReps = new LocalFileRep[files.length];
        for (int i = 0; i < files.length; i++) {
            fileReps[i] = new LocalFileRep(files[i]);
        }
        return fileReps;
    }

    @Override
    public FileRep copy() {
        LocalFileRep copy = new LocalFileRep(this.file);
        // Passes this rep's sequence object to the copy, so the copy lists, names and sizes itself
        // the same way.
        copy.setSequence(this.sequence);
        return copy;
    }
}
