/*
 * Builds the enabled path under this builder's location by appending one element on the first
 * call, then returns that same cached ControlPath afterward.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class ViosoCalibrationPathBuilder extends StaticControlPathBuilder {
	
	/**
	 * Same text as ViosoWarpPathBuilder's ENABLED_NAME, so the two paths differ only in their
	 * parent location.
	 */
	public static final String ENABLED_NAME = "enabled";
	
	private ControlPath enabled;

	public ViosoCalibrationPathBuilder() {
		super();
	}

	public ViosoCalibrationPathBuilder(ControlPath location) {
		super(location);
	}


	public ControlPath getEnabled() {
		if (this.enabled == null) {
			this.enabled = this.getLocation().append(
					new ControlPathElementImpl(ENABLED_NAME));
		}
		return enabled;
	}

}
