/*
 * Offers one path, genlock_rate appended to the builder's location. It is built when
 * getGenlockRate() is first called and cached, so later calls return the same ControlPath.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class GpuHousesyncPathBuilder extends StaticControlPathBuilder {
    public static final String GENLOCK_RATE_NAME = "genlock_rate";

    private ControlPath genlockRate;

    public GpuHousesyncPathBuilder() {
    }

    public GpuHousesyncPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getGenlockRate() {
        if(this.genlockRate == null) {
            this.genlockRate = getLocation().append(new ControlPathElementImpl(GENLOCK_RATE_NAME));
        }
        return this.genlockRate;
    }
}
