package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class MonitorPathBuilder extends StaticControlPathBuilder {
	public static final String DISK_NAME = "disk";

	private DiskMonitorPathBuilder disk;

	public MonitorPathBuilder() {
		super();
	}

	public MonitorPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The DiskMonitorPathBuilder is created on the first call only, so every later call returns
	 * that same child and any paths it has cached.
	 */
	public DiskMonitorPathBuilder getDisk() {
		if (disk == null) {
			disk = new DiskMonitorPathBuilder(getLocation().append(new ControlPathElementImpl(DISK_NAME)));
		}
		return disk;
	}
}
