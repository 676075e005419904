/*
 * Gives the leaf control paths of a cue stack playback's select node: cue_stack, major, minor and
 * tracking, each one plain element below this builder's location. Every path is built lazily on
 * its first getter call, and the same ControlPath object is returned afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class CueStackPlaybackSelectPathBuilder extends
		StaticControlPathBuilder {
	public static final String CUE_STACK_NAME = "cue_stack";
	public static final String MAJOR_NAME = "major";
	public static final String MINOR_NAME = "minor";
	public static final String TRACKING_NAME = "tracking";

	/**
	 * Cache fields; null means the path has not been asked for yet.
	 */
	private ControlPath cueStack;
	private ControlPath major;
	private ControlPath minor;
	private ControlPath tracking;

	public CueStackPlaybackSelectPathBuilder() {
		super();
	}

	public CueStackPlaybackSelectPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getCueStack() {
		if (cueStack == null)
			cueStack = getLocation().append(new ControlPathElementImpl(CUE_STACK_NAME));
		return cueStack;
	}

	public ControlPath getMajor() {
		if (major == null)
			major = getLocation().append(new ControlPathElementImpl(MAJOR_NAME));
		return major;
	}

	public ControlPath getMinor() {
		if (minor == null)
			minor = getLocation().append(new ControlPathElementImpl(MINOR_NAME));
		return minor;
	}

	public ControlPath getTracking() {
		if (tracking == null)
			tracking = getLocation().append(new ControlPathElementImpl(TRACKING_NAME));
		return tracking;
	}
}
