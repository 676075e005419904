/*
 * Hands out the four child builders of one cue stack playback node, each rooted one element below
 * this builder's location under the select, control, options or sync name. Each getter creates its
 * child on its first call from getLocation() and caches it in a field. Repeated calls therefore
 * return the same builder, and that child's paths reflect the location seen at the first call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class CueStackPlaybackPathBuilder extends StaticControlPathBuilder {
	public static final String SELECT_NAME = "select";
	public static final String CONTROL_NAME = "control";
	public static final String OPTIONS_NAME = "options";
	public static final String SYNC_NAME = "sync";

	/**
	 * Each child field stays null until its getter first runs; nothing else assigns it.
	 */
	private CueStackPlaybackSelectPathBuilder select;
	private CueStackPlaybackControlPathBuilder control;
	private CueStackPlaybackOptionsPathBuilder options;
	private CueStackPlaybackSyncPathBuilder sync;

	public CueStackPlaybackPathBuilder() {
		super();
	}

	public CueStackPlaybackPathBuilder(ControlPath location) {
		super(location);
	}

	public CueStackPlaybackSelectPathBuilder getSelect() {
		if (select == null) {
			// The select child sits at location plus one plain element named "select", and its own
			// getters append further elements below that.
			select = new CueStackPlaybackSelectPathBuilder(getLocation().append(new ControlPathElementImpl(SELECT_NAME)));
		}
		return select;
	}

	public CueStackPlaybackControlPathBuilder getControl() {
		if (control == null) {
			control = new CueStackPlaybackControlPathBuilder(getLocation().append(new ControlPathElementImpl(CONTROL_NAME)));
		}
		return control;
	}

	public CueStackPlaybackOptionsPathBuilder getOptions() {
		if (options == null) {
			options = new CueStackPlaybackOptionsPathBuilder(getLocation().append(new ControlPathElementImpl(OPTIONS_NAME)));
		}
		return options;
	}

	public CueStackPlaybackSyncPathBuilder getSync() {
		if (sync == null) {
			sync = new CueStackPlaybackSyncPathBuilder(getLocation().append(new ControlPathElementImpl(SYNC_NAME)));
		}
		return sync;
	}

}
