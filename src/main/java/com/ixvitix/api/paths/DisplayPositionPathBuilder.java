/*
 * Gives the paths for a display's placement settings: an enabled flag, x and y coordinates,
 * height, width and rotation. Each path is one fixed element appended to the builder's location.
 * Each getter builds its path once, stores it in a field and returns that stored object on every
 * later call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayPositionPathBuilder extends StaticControlPathBuilder {
    public static final String ENABLED_NAME = "enabled";
    public static final String X_NAME = "x";
    public static final String Y_NAME = "y";
    /**
     * The segment strings are short: HEIGHT_NAME maps to "h" and WIDTH_NAME to "w", so getHeight()
     * yields the location then h, not height.
     */
    public static final String HEIGHT_NAME = "h";
    public static final String WIDTH_NAME = "w";
    public static final String ROTATION_NAME = "rotation";

    /**
     * Each field stays null until its getter first runs.
     */
    private ControlPath enabled;
    private ControlPath x;
    private ControlPath y;
    private ControlPath height;
    private ControlPath width;
    private ControlPath rotation;

    public DisplayPositionPathBuilder() {}
    public DisplayPositionPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getEnabled() {
        if(this.enabled == null) {
            // The enabled path sits beside x, y and the other leaves under the same location, not
            // above them.
            this.enabled = getLocation().append(new ControlPathElementImpl(ENABLED_NAME));
        }
        return this.enabled;
    }

    public ControlPath getX() {
        if(this.x == null) {
            this.x = getLocation().append(new ControlPathElementImpl(X_NAME));
        }
        return this.x;
    }

    public ControlPath getY() {
        if(this.y == null) {
            this.y = getLocation().append(new ControlPathElementImpl(Y_NAME));
        }
        return this.y;
    }

    public ControlPath getHeight() {
        if(this.height == null) {
            this.height = getLocation().append(new ControlPathElementImpl(HEIGHT_NAME));
        }
        return this.height;
    }

    public ControlPath getWidth() {
        if(this.width == null) {
            this.width = getLocation().append(new ControlPathElementImpl(WIDTH_NAME));
        }
        return this.width;
    }

    public ControlPath getRotation() {
        if(this.rotation == null) {
            this.rotation = getLocation().append(new ControlPathElementImpl(ROTATION_NAME));
        }
        return this.rotation;
    }
}
