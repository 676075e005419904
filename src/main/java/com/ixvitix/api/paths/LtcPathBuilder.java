package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LtcPathBuilder extends StaticControlPathBuilder {
	public static final String INPUT_NAME = "input";
	public static final String INFO_NAME = "info";

	private LtcInputPathBuilder input;
	private LtcInfoPathBuilder info;

	public LtcPathBuilder() {
		super();
	}

	public LtcPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * Example: at location L, getInput().getDevice() resolves to L extended by "input" and then
	 * "device", and repeated calls reuse the same input builder.
	 */
	public LtcInputPathBuilder getInput() {
		if (input == null) {
			input = new LtcInputPathBuilder(getLocation().append(new ControlPathElementImpl(INPUT_NAME)));
		}
		return input;
	}

	public LtcInfoPathBuilder getInfo() {
		if (info == null) {
			info = new LtcInfoPathBuilder(getLocation().append(new ControlPathElementImpl(INFO_NAME)));
		}
		return info;
	}
}
