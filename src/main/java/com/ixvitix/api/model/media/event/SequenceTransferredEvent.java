/*
 * Pairs a transferred media with a sequence name. The name is derived once, in the constructor,
 * from the media's local file through ImageSequenceUtils.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.file.ImageSequenceUtils;
import com.ixvitix.api.model.media.Media;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequenceTransferredEvent {

    private static final Logger log = LoggerFactory.getLogger(SequenceTransferredEvent.class);
    
    private final Media media;
    private final String sequenceName;
    
    public SequenceTransferredEvent(Media media) {
        this.media = media;
        // Calls media.getLocalFile(), so media must not be null. The stored name is not updated if
        // the local file changes later.
        this.sequenceName = ImageSequenceUtils.extractSequenceNameFromNameWithNumbers(media.getLocalFile());
    }

    public Media getMedia() {
        return media;
    }

    public String getSequenceName() {
        return sequenceName;
    }
    
}
