package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Holds element-name constants for a netgroup input and defines no getters, so callers get only
 * the location inherited from StaticControlPathBuilder.
 */
public class NetgroupInPathBuilder extends StaticControlPathBuilder {
	public static final String OFFSET_NAME = "offset";
	public static final String TIMECODE_NAME = "source";

	public NetgroupInPathBuilder() {
		super();
	}

	public NetgroupInPathBuilder(ControlPath location) {
		super(location);
	}
}
