package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class SimpleTestImagePathBuilder extends StaticControlPathBuilder {
	public static final String ENABLED_NAME = "enabled";

	private ControlPath enabled;

	public SimpleTestImagePathBuilder() {
		super();
	}

	public SimpleTestImagePathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The path is built from getLocation() plus ENABLED_NAME only while enabled is null, and is
	 * then returned unchanged on later calls.
	 */
	public ControlPath getEnabled() {
		if (enabled == null) {
			enabled = getLocation().append(new ControlPathElementImpl(ENABLED_NAME));
		}
		return enabled;
	}
}
