/*
 * Builds the width and height paths beneath a resolution location. Each is created once on demand,
 * and later calls return the cached path.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayResolutionPathBuilder extends StaticControlPathBuilder {

    /**
     * The leaf names are "w" and "h", the same as in GpuDisplayPathBuilder and
     * DisplayPositionPathBuilder, so getWidth() gives the location then w rather than width.
     */
    public static final String WIDTH_NAME = "w";
    public static final String HEIGHT_NAME = "h";

    private ControlPath width;
    private ControlPath height;

    public DisplayResolutionPathBuilder() {}
    public DisplayResolutionPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getWidth() {
        if(this.width == null) {
            this.width = getLocation().append(new ControlPathElementImpl(WIDTH_NAME));
        }
        return this.width;
    }

    public ControlPath getHeight() {
        if(this.height == null) {
            this.height = getLocation().append(new ControlPathElementImpl(HEIGHT_NAME));
        }
        return this.height;
    }
}
