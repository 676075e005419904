/*
 * Shared stateless singleton that accepts a file rep exactly when MediaUtils reports it as an
 * audio file. The private constructor leaves getInstance as the only source.
 */
package com.ixvitix.api.file;

import com.ixvitix.api.model.media.MediaUtils;

/**
 * Matches files that are of any supported audio type.
 *
 */
public class AudioFileRepMatcher implements FileRepMatcher {
    
    private static final AudioFileRepMatcher instance = new AudioFileRepMatcher();
    
    public static AudioFileRepMatcher getInstance() { return instance; }

    private AudioFileRepMatcher() {}
    
    @Override
    public boolean matches(FileRep fileRep) {
        return MediaUtils.isAudioFile(fileRep);
    }
}
