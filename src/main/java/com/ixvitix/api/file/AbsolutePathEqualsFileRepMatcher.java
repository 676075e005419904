/*
 * Matches a file rep whose absolute path equals a fixed string, either exactly or ignoring case.
 * Two matchers with the same path and case flag are equal and hash alike.
 */
package com.ixvitix.api.file;

/**
 * Matches against files having a specific absolute path.
 *
 */
public class AbsolutePathEqualsFileRepMatcher implements FileRepMatcher {
    private final String absolutePath;
    private final boolean caseSensitive;
    
    public AbsolutePathEqualsFileRepMatcher(String absolutePath) {
        this(absolutePath, true);
    }
    
    public AbsolutePathEqualsFileRepMatcher(String absolutePath, boolean caseSensitive) {
        // Rejecting null here lets matches, equals and hashCode use the path without checks. The
        // one-argument constructor delegates here with case sensitivity on.
        if (absolutePath == null) throw new NullPointerException("Null path");
        this.absolutePath = absolutePath;
        this.caseSensitive = caseSensitive;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
    
    @Override
    public boolean matches(FileRep fileRep) {
        // Both equals and equalsIgnoreCase return false for a null argument, so a rep with a null
        // path never matches.
        if (caseSensitive) return absolutePath.equals(fileRep.getAbsolutePath());
        return absolutePath.equalsIgnoreCase(fileRep.getAbsolutePath());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbsolutePathEqualsFileRepMatcher other = (AbsolutePathEqualsFileRepMatcher) obj;
        if (!this.absolutePath.equals(other.absolutePath)) {
            return false;
        }
        if (this.caseSensitive != other.caseSensitive) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Mixes both fields that equals compares. The stored path's case still counts here even
        // when matching ignores case.
        hash = 59 * hash + this.absolutePath.hashCode();
        hash = 59 * hash + (this.caseSensitive ? 1 : 0);
        return hash;
    }
}
