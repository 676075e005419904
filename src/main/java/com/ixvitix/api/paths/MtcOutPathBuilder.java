package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;

/**
 * Extends BaseTimecodeOffsetPathBuilder with one extra "source" path, built under the same
 * location as the inherited paths.
 */
public class MtcOutPathBuilder extends BaseTimecodeOffsetPathBuilder {
	public static final String SOURCE_NAME = "source";

	private ControlPath source;

	public MtcOutPathBuilder() {
		super();
	}

	public MtcOutPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The path is built once on first call and cached in source.
	 */
	public ControlPath getSource() {
		if (source == null) {
			source = getLocation().append(new ControlPathElementImpl(SOURCE_NAME));
		}
		return source;
	}
}
