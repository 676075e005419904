package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceToolsPathBuilder extends StaticControlPathBuilder {
	public static final String STEP_NAME = "step";

	private ControlPath step;

	public LayerSourceToolsPathBuilder() {
		super();
	}

	public LayerSourceToolsPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The path is built on the first call only, and later calls return the same stored instance.
	 */
	public ControlPath getStep() {
		if (step == null) {
			step = getLocation().append(new ControlPathElementImpl(STEP_NAME));
		}
		return step;
	}
}
