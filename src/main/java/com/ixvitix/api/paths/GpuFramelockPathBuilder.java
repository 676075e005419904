/*
 * Provides three framelock delay paths under one location: delay_resolution, effective_delay and
 * requested_delay. Each getter creates its path by appending the element name on the first call
 * and returns the cached path afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class GpuFramelockPathBuilder extends StaticControlPathBuilder {
    public static final String DELAY_RESOLUTION_NAME = "delay_resolution";
    public static final String EFFECTIVE_DELAY_NAME = "effective_delay";
    public static final String REQUESTED_DELAY_NAME = "requested_delay";

    /**
     * The three fields are independent, so requesting one path does not create the others.
     */
    private ControlPath delayResolution;
    private ControlPath effectiveDelay;
    private ControlPath requestedDelay;

    public GpuFramelockPathBuilder() {
    }

    public GpuFramelockPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getDelayResolution() {
        if(this.delayResolution == null) {
            this.delayResolution = getLocation().append(new ControlPathElementImpl(DELAY_RESOLUTION_NAME));
        }
        return this.delayResolution;
    }

    public ControlPath getEffectiveDelay() {
        if(this.effectiveDelay == null) {
            // Sits beside requested_delay under the same parent, so the two are sibling paths;
            // this one is the location then effective_delay.
            this.effectiveDelay = getLocation().append(new ControlPathElementImpl(EFFECTIVE_DELAY_NAME));
        }
        return this.effectiveDelay;
    }

    public ControlPath getRequestedDelay() {
        if(this.requestedDelay == null) {
            this.requestedDelay = getLocation().append(new ControlPathElementImpl(REQUESTED_DELAY_NAME));
        }
        return this.requestedDelay;
    }
}
