/*
 * Builds the control paths for the four corners of a keystone adjustment. Each corner path is the
 * builder's location with one fixed corner element appended. Each getter builds its path on the
 * first call and stores it in a field, so later calls return that same ControlPath object.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayKeystonePathBuilder extends StaticControlPathBuilder {

    public static final String BOTTOM_LEFT_NAME = "bottom_left";
    public static final String TOP_LEFT_NAME = "top_left";
    public static final String BOTTOM_RIGHT_NAME = "bottom_right";
    public static final String TOP_RIGHT_NAME = "top_right";

    /**
     * Each corner path stays null until its own getter first runs, and nothing else assigns it.
     */
    private ControlPath bottomLeft;
    private ControlPath topLeft;
    private ControlPath bottomRight;
    private ControlPath topRight;

    public DisplayKeystonePathBuilder() {}
    public DisplayKeystonePathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getBottomLeft() {
        if(this.bottomLeft == null) {
            // Appends the bottom_left element to the location; for a location ending in keystone
            // this gives keystone then bottom_left.
            this.bottomLeft = getLocation().append(new ControlPathElementImpl(BOTTOM_LEFT_NAME));
        }
        return this.bottomLeft;
    }

    public ControlPath getTopLeft() {
        if(this.topLeft == null) {
            this.topLeft = getLocation().append(new ControlPathElementImpl(TOP_LEFT_NAME));
        }
        return this.topLeft;
    }

    public ControlPath getBottomRight() {
        if(this.bottomRight == null) {
            this.bottomRight = getLocation().append(new ControlPathElementImpl(BOTTOM_RIGHT_NAME));
        }
        return this.bottomRight;
    }

    public ControlPath getTopRight() {
        if(this.topRight == null) {
            this.topRight = getLocation().append(new ControlPathElementImpl(TOP_RIGHT_NAME));
        }
        return this.topRight;
    }
}
