/*
 * Singleton special file rep named "Stream" standing for a video stream. Copy returns the same
 * instance because its fields are final strings.
 */
package com.ixvitix.api.file;

/**
 * Special pseudo file for video stream.
 */
public class StreamFileRep extends SpecialFileRep {
    
    private static final StreamFileRep instance = new StreamFileRep();
    
    public static StreamFileRep getInstance() {
        return instance;
    }

    private StreamFileRep() {
        super("Stream", "Video stream");
    }

    @Override
    public FileRep copy() {
        return instance;
    }
    
}
