/*
 * Provides the control_points path beneath a warp location. It appends that element on the first
 * call to getControlPoints() and returns the cached path on every later call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayWarpPathBuilder extends StaticControlPathBuilder {
    public static final String CONTROL_POINTS_NAME = "control_points";

    private ControlPath controlPoints;

    public DisplayWarpPathBuilder() { }
    public DisplayWarpPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getControlPoints() {
        if(this.controlPoints == null) {
            this.controlPoints = getLocation().append(new ControlPathElementImpl(CONTROL_POINTS_NAME));
        }
        return this.controlPoints;
    }
}
