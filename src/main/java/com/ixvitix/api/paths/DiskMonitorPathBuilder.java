/*
 * Gives the two disk size control paths, size_free and size_total, each one plain element under
 * the builder's location and cached after first use.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DiskMonitorPathBuilder extends StaticControlPathBuilder {
	public static final String SIZE_FREE_NAME = "size_free";
	public static final String SIZE_TOTAL_NAME = "size_total";

	private ControlPath sizeFree;
	private ControlPath sizeTotal;

	public DiskMonitorPathBuilder() {
		super();
	}

	public DiskMonitorPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The first call appends "size_free" to getLocation() and stores the result; later calls skip
	 * the append and return the stored path.
	 */
	public ControlPath getSizeFree() {
		if (sizeFree == null) {
			sizeFree = getLocation().append(new ControlPathElementImpl(SIZE_FREE_NAME));
		}
		return sizeFree;
	}

	public ControlPath getSizeTotal() {
		if (sizeTotal == null) {
			sizeTotal = getLocation().append(new ControlPathElementImpl(SIZE_TOTAL_NAME));
		}
		return sizeTotal;
	}
}
