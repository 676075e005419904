package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Holds element-name constants for netgroup info and defines no getters of its own, only the
 * inherited location and the two constructors.
 */
public class NetgroupInfoPathBuilder extends StaticControlPathBuilder {
	public static final String MASTER_NAME = "master";
	public static final String SYNC_GROUP = "sync_group";

	public NetgroupInfoPathBuilder() {
		super();
	}

	public NetgroupInfoPathBuilder(ControlPath location) {
		super(location);
	}
}
