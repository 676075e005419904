package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class NetInfoPathBuilder extends StaticControlPathBuilder {
	public static final String STATUS_NAME = "status";

	private ControlPath status;

	public NetInfoPathBuilder() {
		super();
	}

	public NetInfoPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The append runs only while status is null, so every call after the first returns the same
	 * path object.
	 */
	public ControlPath getStatus() {
		if (status == null) {
			status = getLocation().append(new ControlPathElementImpl(STATUS_NAME));
		}
		return status;
	}
}
