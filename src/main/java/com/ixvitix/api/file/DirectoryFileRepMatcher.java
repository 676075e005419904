/*
 * Stateless singleton that accepts a file rep only when it reports itself as a directory. The
 * constructor is private, so obtain it through getInstance.
 */
package com.ixvitix.api.file;

/**** 
 * Matches files that are directories.
 * 
 */
public class DirectoryFileRepMatcher implements FileRepMatcher {

    private static final DirectoryFileRepMatcher instance = new DirectoryFileRepMatcher();
    
    public static DirectoryFileRepMatcher getInstance() { return instance; }

    private DirectoryFileRepMatcher() {}
    
    @Override
    public boolean matches(FileRep fileRep) {
        return fileRep.isDirectory();
    }
}
