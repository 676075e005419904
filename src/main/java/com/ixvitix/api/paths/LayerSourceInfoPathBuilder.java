/*
 * Builds the source info paths for play state, media file, media length and timecode, each as the
 * construction location plus one fixed name, cached on the first call. It is reached through
 * LayerSourcePathBuilder.getInfo under the source's info element, which is a different branch from
 * LayerPathBuilder's own info element one level up.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceInfoPathBuilder extends StaticControlPathBuilder {
    public final static String PLAY_STATE_NAME = "play_state";
    public final static String MEDIA_FILE_NAME = "media_file";
    public final static String MEDIA_LENGTH_NAME = "media_length";
    public final static String TIMECODE_NAME = "timecode";

    private ControlPath playState;
    private ControlPath mediaFile;
    private ControlPath mediaLength;
    private ControlPath timecode;

    public LayerSourceInfoPathBuilder() {

    }

    public LayerSourceInfoPathBuilder(ControlPath location) {
        super(location);
    }

    /**
     * play_state is a separate name from play_state_req in the control group, and the two also sit
     * under different parent elements, so their paths never coincide.
     */
    public ControlPath getPlayState() {
        if (playState == null) {
            playState = getLocation().append(new ControlPathElementImpl(PLAY_STATE_NAME));
        }
        return playState;
    }

    public ControlPath getMediaFile() {
        if (mediaFile == null) {
            mediaFile = getLocation().append(new ControlPathElementImpl(MEDIA_FILE_NAME));
        }
        return mediaFile;
    }

    public ControlPath getMediaLength() {
        if (mediaLength == null) {
            mediaLength = getLocation().append(new ControlPathElementImpl(MEDIA_LENGTH_NAME));
        }
        return mediaLength;
    }

    public ControlPath getTimecode() {
        if (timecode == null) {
            timecode = getLocation().append(new ControlPathElementImpl(TIMECODE_NAME));
        }
        return timecode;
    }
}
