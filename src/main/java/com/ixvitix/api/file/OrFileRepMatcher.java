/*
 * Accepts a file rep when at least one of the wrapped matchers accepts it.
 */
package com.ixvitix.api.file;

/**
 *
 * An OR matcher
 */
public class OrFileRepMatcher implements FileRepMatcher {

    private final FileRepMatcher[] matchers;

    /**
     * The caller's array is stored as given, so later changes to it change the result. An empty
     * array is allowed and then nothing matches.
     */
    public OrFileRepMatcher(FileRepMatcher... matchers) {
        if (matchers == null) {
            throw new IllegalArgumentException("Null matchers");
        }
        this.matchers = matchers;
    }

    @Override
    public boolean matches(FileRep fileRep) {
        // Stops at the first accepting matcher, so later matchers are not called for that file
        // rep.
        for (FileRepMatcher matcher : matchers) {
            if (matcher.matches(fileRep)) {
                return true;
            }
        }
        return false;
    }

}
