package com.ixvitix.api.file;

import java.util.regex.Pattern;

/**
 * Matches the file name of the file against a regex pattern.
 *
 */
public class FileNamePatternFileRepMatcher extends AbstractPatternFileRepMatcher {

    public FileNamePatternFileRepMatcher(Pattern pattern) {
        super(pattern);
    }

    public FileNamePatternFileRepMatcher(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    public FileNamePatternFileRepMatcher(String pattern) {
        super(pattern);
    }
    
    /**
     * Matches against the defined file pattern
     * @param fileRep
     * @return 
     */
    @Override
    public boolean matches(FileRep fileRep) {
        // The whole file name must match, not the path: ".*\\.jpg" matches "a.jpg", but "jpg"
        // alone does not.
        return getPattern().matcher(fileRep.getFileName()).matches();
    }
}
