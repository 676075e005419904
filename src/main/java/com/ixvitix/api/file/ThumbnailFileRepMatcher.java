/*
 * Singleton matcher that picks out thumbnail files by their file name; it holds no state, so one
 * shared instance serves all callers.
 */
package com.ixvitix.api.file;

/**
 * Matches thumbnail files.
 *
 */
public final class ThumbnailFileRepMatcher implements FileRepMatcher {
    
    public static final String THUMB_PREFIX = ".thumb";    
    
    private static final ThumbnailFileRepMatcher instance = new ThumbnailFileRepMatcher();   
    
    public static ThumbnailFileRepMatcher getInstance() {
        return instance;
    }
    
    private ThumbnailFileRepMatcher() {
    }

    @Override
    public boolean matches(FileRep fileRep) {
        // Tests the end of the name despite the constant's name, and case-sensitively:
        // "a.png.thumb" matches, while ".thumb.png" and "a.THUMB" do not.
        return fileRep.getFileName().endsWith(THUMB_PREFIX);
    }
    
}
