/*
 * Gives the control paths for a display's info node: is_virtual, name, output and refresh, each
 * appended to the builder's location on first request and then cached. Unlike the sibling
 * builders, it declares only a constructor that takes a location, so every instance must be given
 * its parent path.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayInfoPathBuilder extends StaticControlPathBuilder {
	public static final String IS_VIRTUAL_NAME = "is_virtual";
	/**
	 * Holds the element text "name" used by getName().
	 */
	public static final String NAME_NAME = "name";
	public static final String OUTPUT_NAME = "output";
	public static final String REFRESH_NAME = "refresh";

	private ControlPath isVirtual;
	private ControlPath name;
	private ControlPath output;
	private ControlPath refresh;

	public DisplayInfoPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getIsVirtual() {
		if (isVirtual == null) {
			isVirtual = getLocation().append(new ControlPathElementImpl(IS_VIRTUAL_NAME));
		}
		return isVirtual;
	}

	public ControlPath getName() {
		if (name == null) {
			name = getLocation().append(new ControlPathElementImpl(NAME_NAME));
		}
		return name;
	}

	public ControlPath getOutput() {
		if (output == null) {
			output = getLocation().append(new ControlPathElementImpl(OUTPUT_NAME));
		}
		return output;
	}

	public ControlPath getRefresh() {
		if (refresh == null) {
			refresh = getLocation().append(new ControlPathElementImpl(REFRESH_NAME));
		}
		return refresh;
	}
}
