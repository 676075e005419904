/*
 * Builds the single play_state path under this builder's location on the first call and caches it,
 * so the same ControlPath object comes back on every later call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TcgInfoPathBuilder extends StaticControlPathBuilder {

	public static final String PLAY_STATE_NAME = "play_state";
	private ControlPath playState;

	public TcgInfoPathBuilder() {
		super();
	}

	public TcgInfoPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * A null field means the path is not built yet, and this check limits the append to a single
	 * call.
	 */
	public ControlPath getPlayState() {
		if (this.playState == null) {
			this.playState = this.getLocation().append(
					new ControlPathElementImpl(PLAY_STATE_NAME));
		}
		return playState;
	}
}
