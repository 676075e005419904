/*
 * Groups the audio sections under one location and hands out a child builder for each: settings
 * under "control", a mixer under "mixer" and info under "info". Each child builder is created on
 * first request at the location plus its element name and then reused, so callers share one
 * instance along with its own caches.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerAudioPathBuilder extends StaticControlPathBuilder {
    public static final String CONTROL_NAME = "control";
    public static final String MIXER_NAME = "mixer";
    public static final String INFO_NAME = "info";

    /**
     * The "control" element is served by LayerAudioSettingsPathBuilder, so the field name matches
     * the element name rather than the builder type.
     */
    private LayerAudioSettingsPathBuilder control;
    private LayerAudioMixerPathBuilder mixer;
    private LayerAudioInfoPathBuilder info;

    public LayerAudioPathBuilder() {
    }

    public LayerAudioPathBuilder(ControlPath location) {
        super(location);
    }

    public LayerAudioSettingsPathBuilder getControl() {
        if (control == null) {
            control = new LayerAudioSettingsPathBuilder(getLocation().append(new ControlPathElementImpl(CONTROL_NAME)));
        }
        return control;
    }

    public LayerAudioMixerPathBuilder getMixer() {
        if (mixer == null) {
            mixer = new LayerAudioMixerPathBuilder(getLocation().append(new ControlPathElementImpl(MIXER_NAME)));
        }
        return mixer;
    }

    public LayerAudioInfoPathBuilder getInfo() {
        if (info == null) {
            info = new LayerAudioInfoPathBuilder(getLocation().append(new ControlPathElementImpl(INFO_NAME)));
        }
        return info;
    }
}
