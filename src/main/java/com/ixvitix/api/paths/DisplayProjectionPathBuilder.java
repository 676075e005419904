/*
 * Supplies the flip and mirror paths under a projection location. Each is built on first request
 * by appending a fixed element name, then cached for reuse.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayProjectionPathBuilder extends StaticControlPathBuilder {
    public static final String FLIP_NAME = "flip";
    public static final String MIRROR_NAME = "mirror";

    private ControlPath flip;
    private ControlPath mirror;

    public DisplayProjectionPathBuilder() {}
    public DisplayProjectionPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getFlip() {
        if(this.flip == null) {
            // For a location ending in projection this gives projection then flip; a second call
            // returns the same cached object.
            this.flip = getLocation().append(new ControlPathElementImpl(FLIP_NAME));
        }
        return this.flip;
    }

    public ControlPath getMirror() {
        if(this.mirror == null) {
            this.mirror = getLocation().append(new ControlPathElementImpl(MIRROR_NAME));
        }
        return this.mirror;
    }
}
