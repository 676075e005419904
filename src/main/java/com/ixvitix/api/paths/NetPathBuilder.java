package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class NetPathBuilder extends StaticControlPathBuilder {
	public static final String SYNC_NAME = "sync";
	public static final String INFO_NAME = "info";

	private NetSyncPathBuilder sync;
	private NetInfoPathBuilder info;

	public NetPathBuilder() {
		super();
	}

	public NetPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * Example: at location L, getSync().getRemote() resolves to L extended by "sync" and then
	 * "remote".
	 */
	public NetSyncPathBuilder getSync() {
		if (sync == null) {
			sync = new NetSyncPathBuilder(getLocation().append(new ControlPathElementImpl(SYNC_NAME)));
		}
		return sync;
	}

	public NetInfoPathBuilder getInfo() {
		if (info == null) {
			info = new NetInfoPathBuilder(getLocation().append(new ControlPathElementImpl(INFO_NAME)));
		}
		return info;
	}
}
