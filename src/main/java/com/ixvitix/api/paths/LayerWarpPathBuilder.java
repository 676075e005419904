package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerWarpPathBuilder extends StaticControlPathBuilder {
	public static final String CONTROL_POINTS_NAME = "control_points";

	private ControlPath controlPoints;

	public LayerWarpPathBuilder() {
		super();
	}

	public LayerWarpPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * On the first call this appends CONTROL_POINTS_NAME to the location and stores the result.
	 * Later calls skip the append and return the stored path.
	 */
	public ControlPath getControlPoints() {
		if (controlPoints == null) {
			controlPoints = getLocation().append(new ControlPathElementImpl(CONTROL_POINTS_NAME));
		}
		return controlPoints;
	}
}
