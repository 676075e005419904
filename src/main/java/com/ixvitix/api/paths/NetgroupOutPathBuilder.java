package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class NetgroupOutPathBuilder extends StaticControlPathBuilder {
	public static final String SOURCE_NAME = "source";
	public static final String OFFSET_NAME = "offset";

	private ControlPath offset;
	private ControlPath source;

	public NetgroupOutPathBuilder() {
		super();
	}

	public NetgroupOutPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * Example: reached through NetgroupPathBuilder at location L, this returns L extended by "out"
	 * and then "offset"; later calls return that same object.
	 */
	public ControlPath getOffset() {
		if (offset == null) {
			offset = getLocation().append(new ControlPathElementImpl(OFFSET_NAME));
		}
		return offset;
	}

	/**
	 * Like getOffset(), this path is built only on the first call and reused afterwards.
	 */
	public ControlPath getSource() {
		if (source == null) {
			source = getLocation().append(new ControlPathElementImpl(SOURCE_NAME));
		}
		return source;
	}
}
