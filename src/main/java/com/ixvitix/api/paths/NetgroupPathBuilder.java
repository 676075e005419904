package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class NetgroupPathBuilder extends StaticControlPathBuilder {
	public static final String IN_NAME = "in";
	public static final String OUT_NAME = "out";
	public static final String INFO_NAME = "info";

	private NetgroupInPathBuilder in;
	private NetgroupOutPathBuilder out;
	private NetgroupInfoPathBuilder info;

	public NetgroupPathBuilder() {
		super();
	}

	public NetgroupPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The NetgroupInPathBuilder is created lazily, and its location is this location extended by
	 * IN_NAME.
	 */
	public NetgroupInPathBuilder getIn() {
		if (in == null) {
			in = new NetgroupInPathBuilder(getLocation().append(new ControlPathElementImpl(IN_NAME)));
		}
		return in;
	}

	public NetgroupOutPathBuilder getOut() {
		if (out == null) {
			out = new NetgroupOutPathBuilder(getLocation().append(new ControlPathElementImpl(OUT_NAME)));
		}
		return out;
	}

	/**
	 * Example: at location L, this returns a builder whose location is L extended by "info", and
	 * the same builder on every call.
	 */
	public NetgroupInfoPathBuilder getInfo() {
		if (info == null) {
			info = new NetgroupInfoPathBuilder(getLocation().append(new ControlPathElementImpl(INFO_NAME)));
		}
		return info;
	}
}
