package com.ixvitix.api.file;

import java.util.regex.Pattern;

/**
 * Matches the absolute path of the file against a regex pattern.
 *
 */
public class AbsolutePathPatternFileRepMatcher extends AbstractPatternFileRepMatcher {

    public AbsolutePathPatternFileRepMatcher(Pattern pattern) {
        super(pattern);
    }

    public AbsolutePathPatternFileRepMatcher(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    public AbsolutePathPatternFileRepMatcher(String pattern) {
        super(pattern);
    }
    
    /**
     * Matches against the defined file pattern
     * @param fileRep
     * @return 
     */
    @Override
    public boolean matches(FileRep fileRep) {
        // The whole absolute path must match, not a substring; wrap a fragment in ".*" to match
        // part of a path.
        return getPattern().matcher(fileRep.getAbsolutePath()).matches();
    }
}
