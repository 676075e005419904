/*
 * Builds control paths below a fixed location, exposing one child builder for the "info" element.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class WallclockPathBuilder extends StaticControlPathBuilder {
    public static final String INFO_NAME = "info";
    private WallclockInfoPathBuilder info;

    public WallclockPathBuilder() {
        super();
    }

    public WallclockPathBuilder(ControlPath location) {
        super(location);
    }

    public WallclockInfoPathBuilder getInfo() {
        if (info == null) {
            // The child is built from the location returned on this first call; later calls reuse
            // it without reading the location again.
            info = new WallclockInfoPathBuilder(getLocation().append(new ControlPathElementImpl(INFO_NAME)));
        }
        return info;
    }
}
