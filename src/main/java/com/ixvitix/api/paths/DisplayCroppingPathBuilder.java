/*
 * Gives the control paths for a display's cropping: enabled plus x, y, width and height, each a
 * plain element below the builder's location that is built once and cached.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayCroppingPathBuilder extends StaticControlPathBuilder {
	public static final String ENABLED_NAME = "enabled";
	public static final String X_NAME = "x";
	public static final String Y_NAME = "y";
	/**
	 * Width and height are stored under the short element names "w" and "h", so the path text
	 * differs from the getter names getWidth and getHeight.
	 */
	public static final String WIDTH_NAME = "w";
	public static final String HEIGHT_NAME = "h";

	private ControlPath enabled;
	private ControlPath x;
	private ControlPath y;
	private ControlPath width;
	private ControlPath height;

	public DisplayCroppingPathBuilder() {
		super();
	}

	public DisplayCroppingPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getEnabled() {
		if (enabled == null) {
			enabled = getLocation().append(new ControlPathElementImpl(ENABLED_NAME));
		}
		return enabled;
	}

	public ControlPath getX() {
		if (x == null) {
			x = getLocation().append(new ControlPathElementImpl(X_NAME));
		}
		return x;
	}

	public ControlPath getY() {
		if (y == null) {
			y = getLocation().append(new ControlPathElementImpl(Y_NAME));
		}
		return y;
	}

	/**
	 * The first call appends "w" to getLocation(); later calls return that cached path.
	 */
	public ControlPath getWidth() {
		if (width == null) {
			width = getLocation().append(new ControlPathElementImpl(WIDTH_NAME));
		}
		return width;
	}

	public ControlPath getHeight() {
		if (height == null) {
			height = getLocation().append(new ControlPathElementImpl(HEIGHT_NAME));
		}
		return height;
	}
}
