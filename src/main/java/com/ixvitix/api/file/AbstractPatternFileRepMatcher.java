package com.ixvitix.api.file;

import java.util.regex.Pattern;

/**
 * Base of the matchers that test a part of the file against a regex pattern.
 */
public abstract class AbstractPatternFileRepMatcher implements FileRepMatcher {

    private final Pattern pattern;

    public AbstractPatternFileRepMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * @param caseSensitive false compiles the pattern case-insensitive
     */
    public AbstractPatternFileRepMatcher(String pattern, boolean caseSensitive) {
        this(caseSensitive ? Pattern.compile(pattern) : Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
    }

    /**
     * A case-sensitive pattern.
     */
    public AbstractPatternFileRepMatcher(String pattern) {
        this(pattern, true);
    }

    public Pattern getPattern() {
        return pattern;
    }
}
