/*
 * Builds five crossfade leaf paths, such as type, duration and progress, each as this builder's
 * location with one fixed name appended. LayerSourcePathBuilder.getCrossfade creates it under the
 * crossfade element, so a full path reads source location, then crossfade, then the leaf name.
 * Each getter fills its field on the first call and returns that cached path on every later call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceCrossfadePathBuilder extends StaticControlPathBuilder {
    public final static String MEDIA_OVERRIDE_NAME = "media_override";
    public final static String TYPE_NAME = "type";
    public final static String DURATION_NAME = "duration";
    public final static String SMOOTHING_NAME = "smoothing";
    public final static String PROGRESS_NAME = "progress";

    /**
     * Each field starts null and is set once by its getter; the location is read only at that
     * first call, so later calls do not rebuild the path.
     */
    private ControlPath mediaOverride;
    private ControlPath type;
    private ControlPath duration;
    private ControlPath smoothing;
    private ControlPath progress;

    public LayerSourceCrossfadePathBuilder() {

    }

    public LayerSourceCrossfadePathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getMediaOverride() {
        if (mediaOverride == null) {
            mediaOverride = getLocation().append(new ControlPathElementImpl(MEDIA_OVERRIDE_NAME));
        }
        return mediaOverride;
    }

    public ControlPath getType() {
        if (type == null) {
            type = getLocation().append(new ControlPathElementImpl(TYPE_NAME));
        }
        return type;
    }

    public ControlPath getDuration() {
        if (duration == null) {
            duration = getLocation().append(new ControlPathElementImpl(DURATION_NAME));
        }
        return duration;
    }

    public ControlPath getSmoothing() {
        if (smoothing == null) {
            smoothing = getLocation().append(new ControlPathElementImpl(SMOOTHING_NAME));
        }
        return smoothing;
    }

    public ControlPath getProgress() {
        if (progress == null) {
            progress = getLocation().append(new ControlPathElementImpl(PROGRESS_NAME));
        }
        return progress;
    }
}
