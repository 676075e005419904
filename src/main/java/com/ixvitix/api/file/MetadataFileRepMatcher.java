/*
 * Singleton matcher that picks out metadata files by their file name; it holds no state, so one
 * shared instance serves all callers.
 */
package com.ixvitix.api.file;

/**
 * Matches metadata files.
 *
 */
public final class MetadataFileRepMatcher implements FileRepMatcher {
    
    public static final String METADATA_PREFIX = ".meta";
    
    private static final MetadataFileRepMatcher instance = new MetadataFileRepMatcher();
    
    public static MetadataFileRepMatcher getInstance() {
        return instance;
    }
    
    private MetadataFileRepMatcher() {
    }

    @Override
    public boolean matches(FileRep fileRep) {
        // Tests the end of the name despite the constant's name, and case-sensitively:
        // "clip.mov.meta" matches, while ".meta.txt" and "clip.META" do not.
        return fileRep.getFileName().endsWith(METADATA_PREFIX);

    }
    
}
