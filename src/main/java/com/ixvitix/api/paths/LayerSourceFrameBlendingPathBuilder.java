/*
 * Holds the single mode path for frame blending, built on the first getMode call as this builder's
 * location plus mode and cached so later calls return the same object.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceFrameBlendingPathBuilder extends StaticControlPathBuilder {
    public final static String MODE_NAME = "mode";

    private ControlPath mode;

    public LayerSourceFrameBlendingPathBuilder() {

    }

    public LayerSourceFrameBlendingPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getMode() {
        if (mode == null) {
            mode = getLocation().append(new ControlPathElementImpl(MODE_NAME));
        }
        return mode;
    }
}
