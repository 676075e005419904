/*
 * Adds no members; both constructors only forward to BaseExtendedTimecodeOffsetPathBuilder, whose
 * paths it inherits.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;

public class MtcInPathBuilder extends BaseExtendedTimecodeOffsetPathBuilder {
	public MtcInPathBuilder() {
		super();
	}

	public MtcInPathBuilder(ControlPath location) {
		super(location);
	}

}
