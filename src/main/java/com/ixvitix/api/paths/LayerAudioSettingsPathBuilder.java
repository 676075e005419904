/*
 * Offers a single cached path, the location followed by "volume", created when getVolume is first
 * called and returned as is afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerAudioSettingsPathBuilder extends StaticControlPathBuilder {

    public static final String VOLUME_NAME = "volume";

    /**
     * Null until the first getVolume call.
     */
    private ControlPath volume;

    public LayerAudioSettingsPathBuilder() {
    }

    /**
     * Passes the parent location up; getVolume builds on getLocation().
     */
    public LayerAudioSettingsPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getVolume() {
        if (volume == null) {
            volume = getLocation().append(new ControlPathElementImpl(VOLUME_NAME));
        }
        return volume;
    }

}
