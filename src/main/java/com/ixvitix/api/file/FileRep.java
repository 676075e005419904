package com.ixvitix.api.file;

import java.io.Serializable;
import java.util.List;

/**
 * Interface to represent files in different contents, such as for instance in zip-files etc.
 *
 */
public interface FileRep extends Serializable {
    /**
     * Returns the child of this file
     * @param name Name of the child
     * @return null if does not exist or not allowed to access
     */
    FileRep getChild(String name);
    
    /**
     * Gets the parent directory of this file; returns null if none.
     * @return Parent directory
     */
    FileRep getParent();

    /**
     * Returns whether this file rep is a parent of the provided file
     * @param other
     * @return 
     */
    boolean isParentOf(FileRep other);
    
    /**
     * Returns ancestors starting from immediate parent and ending at the root of file tree.
     * Parents have lower indexes in the list.
     * 
     * @return Ancestors of this file rep or empty list if none.
     */
    List<FileRep> getAncestors();
    
    /**
     * File name
     * @return
     */
    @Deprecated
    String getName();

    /**
     * File name
     * @return
     */
    String getFileName();

    /**
     * Returns the extension of the file rep, if it exists. If it doesn't exist
     * returns empty string.
     * 
     * @return
     */
    String getExtension();
    
    /**
     * Returns a full absolute path as a String that uniquely identifies this file.
     * @return Path to the file that uniquely identifies this file.
     */
    String getAbsolutePath();

    /**
     * File separator for constructing new path elements
     * @return 
     */
    String getFileSeparator();
    
    /**
     * Gets the file found differentiating files that have been found in the file system.
     * @return
     */
    boolean isFound();
    
    /**
     * Decides whether removeTree descends into getFilesAsList before removing.
     */
    boolean isDirectory();
    
    long getSize();
    
    /**
     * Directory children; the includeHidden variants choose whether hidden entries are listed.
     */
    FileRep[] getFiles();

    FileRep[] getFiles(boolean includeHidden);

    List<FileRep> getFilesAsList();

    List<FileRep> getFilesAsList(boolean includeHidden);

    /**
     * Whether the file can be removed (filesystem or something). 
     * @return 
     */
    boolean isRemovable();
    
    /**
     * Removes the file or directory
     * @return True if complete removal happened.
     */
    boolean remove();

    /**
     * Removes file rep and recursively its children.
     * @return 
     */
    boolean removeTree();
    
    /**
     * In AbstractFileRep this is true only when a sequence is set and still valid.
     */
    boolean isSequence();
    
    /**
     * Null clears membership.
     */
    void setSequence(ImageSequence sequence);
    
    ImageSequence getSequence();
    
    /**
     * Key of the current sequence, or null when no sequence is set.
     */
    ImageSequenceKey getSequenceKey();
    
    /**
     * Forces refresh of sequences based on current index
     * @param files All files in the current directory
     */
    boolean refreshSequence(List<FileRep> files);
    
    FileRep copy();
}
