package com.ixvitix.api.file;

/**
 * Matches a FileRep instance for its properties.
 *
 */
public interface FileRepMatcher {
    /**
     * Returns true if the supplied fileRep matches the criteria.
     * @param fileRep
     * @return 
     */
    boolean matches(FileRep fileRep);
}
