/*
 * Top of a small tree that hands out child builders for the sync, control and info branches, each
 * rooted at this location plus one named element. Each child is made on first request and cached,
 * so repeat calls return the same child object and the paths that child has already cached. For
 * example, getControl().getSeek() gives location, then control, then seek.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TcgPathBuilder extends StaticControlPathBuilder{
	public static final String SYNC_NAME = "sync";
	public static final String CONTROL_NAME = "control";
	public static final String INFO_NAME = "info";
	private TcgControlPathBuilder control;
	private TcgSyncPathBuilder sync;
	private TcgInfoPathBuilder info;

	public TcgPathBuilder() {
		super();
	}

	public TcgPathBuilder(ControlPath location) {
		super(location);
	}

	public TcgSyncPathBuilder getSync() {
		if (this.sync == null) {
			this.sync = new TcgSyncPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(SYNC_NAME)));
		}
		return sync;
	}

	public TcgControlPathBuilder getControl() {
		if (this.control == null) {
			this.control = new TcgControlPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CONTROL_NAME)));
		}
		return control;
	}

	public TcgInfoPathBuilder getInfo() {
		if (this.info == null) {
			this.info = new TcgInfoPathBuilder(this.getLocation().append(
					new ControlPathElementImpl(INFO_NAME)));
		}
		return info;
	}
}
