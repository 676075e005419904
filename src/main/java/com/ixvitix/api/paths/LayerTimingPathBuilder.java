package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerTimingPathBuilder extends StaticControlPathBuilder {
	public static final String TIMING_NAME = "timing";

	private ControlPath timing;

	public LayerTimingPathBuilder() {
		super();
	}

	public LayerTimingPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The path is built once from getLocation() plus the "timing" element, and each later call
	 * returns that cached object.
	 */
	public ControlPath getTiming() {
		if (timing == null) {
			timing = getLocation().append(new ControlPathElementImpl(TIMING_NAME));
		}
		return timing;
	}

}
