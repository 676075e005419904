/*
 * A library event that carries the media being released. The library is the event source, and the
 * media is fixed when the event is built.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaLibrary;

public class MediaReleaseEvent extends MediaLibraryEvent {

    private static final long serialVersionUID = 1L;
    private final Media media;

    public MediaReleaseEvent(MediaLibrary source, Media media) {
        super(source);
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

}
