/*
 * Provides a single path, the warp_file element appended to the builder's location. It is built on
 * the first call to getWarpFile() and cached in a field, so later calls return the same object.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayViosoPathBuilder extends StaticControlPathBuilder {
    public static final String WARP_FILE_NAME = "warp_file";

    private ControlPath warpFile;

    public DisplayViosoPathBuilder() {
    }

    public DisplayViosoPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getWarpFile() {
        if(this.warpFile == null) {
            this.warpFile = getLocation().append(new ControlPathElementImpl(WARP_FILE_NAME));
        }
        return this.warpFile;
    }
}
