/*
 * Gives the single control path of a display focus node: the "display" element appended to the
 * builder's location, created on the first getDisplay call and returned from the cache afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayFocusPathBuilder extends StaticControlPathBuilder {

	public static final String DISPLAY_NAME = "display";

	private ControlPath display;

	public DisplayFocusPathBuilder() {
		super();
	}

	public DisplayFocusPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getDisplay() {
		if (display == null) {
			display = getLocation().append(new ControlPathElementImpl(DISPLAY_NAME));
		}
		return display;
	}
}
