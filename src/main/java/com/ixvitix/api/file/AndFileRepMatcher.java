/*
 * Combines matchers with logical AND and stops at the first one that rejects the file rep.
 */
package com.ixvitix.api.file;

/**
 * Matches files that match all the supplied matchers
 *
 */
public class AndFileRepMatcher implements FileRepMatcher {
    
    private final FileRepMatcher[] matchers;
    
    public AndFileRepMatcher(FileRepMatcher... matchers) {
        if (matchers == null) {
            throw new IllegalArgumentException("Null matchers");
        }
        this.matchers = matchers;
    }
    
    @Override
    public boolean matches(FileRep fileRep) {
        // An empty array matches every file rep, because the loop never runs and control falls
        // through to true.
        for (FileRepMatcher matcher : matchers) {
            if (!matcher.matches(fileRep)) {
                return false;
            }
        }
        return true;
    }
}
