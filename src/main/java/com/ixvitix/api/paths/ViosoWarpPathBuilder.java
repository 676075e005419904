/*
 * Builds the enabled and present paths under this builder's location. Each is appended once on the
 * first call and then cached, so later calls return the same object.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class ViosoWarpPathBuilder extends StaticControlPathBuilder {

	public static final String ENABLED_NAME = "enabled";
	public static final String PRESENT_NAME = "present";

	private ControlPath enabled;
	private ControlPath present;

	public ViosoWarpPathBuilder() {
		super();
	}

	public ViosoWarpPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getEnabled() {
		if (this.enabled == null) {
			this.enabled = this.getLocation().append(
					new ControlPathElementImpl(ENABLED_NAME));
		}
		return enabled;
	}

	/**
	 * Built independently of getEnabled, because each getter checks only its own field.
	 */
	public ControlPath getPresent() {
		if (this.present == null) {
			this.present = this.getLocation().append(
					new ControlPathElementImpl(PRESENT_NAME));
		}
		return present;
	}

}
