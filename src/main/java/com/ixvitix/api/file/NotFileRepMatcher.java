/*
 * Inverts another matcher, so wrapping a metadata matcher accepts every file rep that is not
 * metadata.
 */
package com.ixvitix.api.file;

/**
 * A NOT matcher
 */
public class NotFileRepMatcher implements FileRepMatcher {

    private final FileRepMatcher matcher;

    /**
     * A null matcher is rejected here so that matches never has to deal with one.
     */
    public NotFileRepMatcher(FileRepMatcher matcher) {
        if (matcher == null) {
            throw new IllegalArgumentException("Null matcher");
        }
        this.matcher = matcher;
    }

    @Override
    public boolean matches(FileRep fileRep) {
        return !matcher.matches(fileRep);
    }

}
