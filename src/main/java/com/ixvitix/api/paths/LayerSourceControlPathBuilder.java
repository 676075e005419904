/*
 * Builds the leaf paths of the source control group, such as seek and play_state_req, by appending
 * one fixed name to the location given at construction. LayerSourcePathBuilder.getControl creates
 * it under that builder's location plus the control element. Each getter caches its path in a
 * field on the first call and returns the same object afterward.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceControlPathBuilder extends StaticControlPathBuilder {
    public final static String MEDIA_END_ACTION_NAME = "media_end_action";
    public final static String PLAY_STATE_REQ_NAME = "play_state_req";
    public final static String SEEK_NAME = "seek";
    public final static String IN_NAME = "in";
    public final static String OUT_NAME = "out";

    private ControlPath mediaEndAction;
    private ControlPath playStateReq;
    private ControlPath seek;
    private ControlPath in;
    private ControlPath out;

    public LayerSourceControlPathBuilder() {

    }

    public LayerSourceControlPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getMediaEndAction() {
        if (mediaEndAction == null) {
            mediaEndAction = getLocation().append(new ControlPathElementImpl(MEDIA_END_ACTION_NAME));
        }
        return mediaEndAction;
    }

    public ControlPath getPlayStateReq() {
        if (playStateReq == null) {
            playStateReq = getLocation().append(new ControlPathElementImpl(PLAY_STATE_REQ_NAME));
        }
        return playStateReq;
    }

    public ControlPath getSeek() {
        if (seek == null) {
            seek = getLocation().append(new ControlPathElementImpl(SEEK_NAME));
        }
        return seek;
    }

    /**
     * The in and out names also appear in LayerSourceFadePathBuilder; the paths differ only
     * because each builder starts from a different location, for example location, control, in
     * here versus location, fade, in there.
     */
    public ControlPath getIn() {
        if (in == null) {
            in = getLocation().append(new ControlPathElementImpl(IN_NAME));
        }
        return in;
    }

    public ControlPath getOut() {
        if (out == null) {
            out = getLocation().append(new ControlPathElementImpl(OUT_NAME));
        }
        return out;
    }
}
