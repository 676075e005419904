/*
 * Builds the control paths that sit under one location, each made by appending one named element
 * to getLocation(). Each getter makes its path on the first call and keeps it in a field, so later
 * calls return that same ControlPath object. The cached path is taken from getLocation() at that
 * first call, so the location should be settled before any getter runs.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TcgControlPathBuilder extends StaticControlPathBuilder {
	/**
	 * These strings are the exact element text appended to the location, so renaming one changes
	 * the path every caller gets.
	 */
	public static final String END_ACTION_NAME = "end_action";
	public static final String PLAY_STATE_REQ_NAME = "play_state_req";
	public static final String SEEK_NAME = "seek";
	public static final String IN_NAME = "in";
	public static final String OUT_NAME = "out";
	private ControlPath endAction;
	private ControlPath playStateReq;
	private ControlPath seek;
	private ControlPath in;
	private ControlPath out;

	public TcgControlPathBuilder() {
		super();
	}

	public TcgControlPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getEndAction() {
		if (this.endAction == null) {
			this.endAction = this.getLocation().append(
					new ControlPathElementImpl(END_ACTION_NAME));
		}
		return endAction;
	}

	public ControlPath getPlayStateReq() {
		if (this.playStateReq == null) {
			this.playStateReq = this.getLocation().append(
					new ControlPathElementImpl(PLAY_STATE_REQ_NAME));
		}
		return playStateReq;
	}

	public ControlPath getSeek() {
		if (this.seek == null) {
			this.seek = this.getLocation().append(
					new ControlPathElementImpl(SEEK_NAME));
		}
		return seek;
	}

	public ControlPath getIn() {
		if (this.in == null) {
			this.in = this.getLocation().append(
					new ControlPathElementImpl(IN_NAME));
		}
		return in;
	}

	public ControlPath getOut() {
		if (this.out == null) {
			this.out = this.getLocation().append(
					new ControlPathElementImpl(OUT_NAME));
		}
		return out;
	}

}
