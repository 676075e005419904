/*
 * Gives the control paths for a display's grouping: group, column and row, each one plain element
 * under the builder's location. Each getter creates its path on its first call and caches it. The
 * three are independent and can be requested in any order.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayGroupingPathBuilder extends StaticControlPathBuilder {
	public static final String GROUP_NAME = "group";
	public static final String COLUMN_NAME = "column";
	public static final String ROW_NAME = "row";

	private ControlPath group;
	private ControlPath column;
	private ControlPath row;

	public DisplayGroupingPathBuilder() {
		super();
	}

	public DisplayGroupingPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getGroup() {
		if (group == null) {
			group = getLocation().append(new ControlPathElementImpl(GROUP_NAME));
		}
		return group;
	}

	public ControlPath getColumn() {
		if (column == null) {
			column = getLocation().append(new ControlPathElementImpl(COLUMN_NAME));
		}
		return column;
	}

	/**
	 * For location L, the first call returns L plus "row", and later calls return that same
	 * object.
	 */
	public ControlPath getRow() {
		if (row == null) {
			row = getLocation().append(new ControlPathElementImpl(ROW_NAME));
		}
		return row;
	}

}
