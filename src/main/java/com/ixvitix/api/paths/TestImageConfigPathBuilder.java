/*
 * Builds and caches the line_width path under this builder's location on the first call. Unlike
 * the category builders beside it, it returns a ControlPath directly rather than a child builder.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImageConfigPathBuilder extends StaticControlPathBuilder {
    public static final String LINE_WIDTH_NAME = "line_width";
    private ControlPath lineWidth;

    public TestImageConfigPathBuilder() {
        super();
    }

    public TestImageConfigPathBuilder(ControlPath location) {
        super(location);
    }
    
	/**
	 * The append runs once, and later calls reuse the stored path.
	 */
	public ControlPath getLineWidth() {
		if (this.lineWidth == null) {
			this.lineWidth = this.getLocation().append(
					new ControlPathElementImpl(LINE_WIDTH_NAME));
		}
		return lineWidth;
	}
}
