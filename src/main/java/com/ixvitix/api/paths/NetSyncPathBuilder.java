package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class NetSyncPathBuilder extends StaticControlPathBuilder {
	public static final String REMOTE_NAME = "remote";
	public static final String INPUT_OFFSET_NAME = "input_offset";
	public static final String TIMECODE_NAME = "timecode";

	private ControlPath remote;
	private ControlPath timecode;
	/**
	 * Caches the path returned by getInputOffset(). Like the other two fields, it stays null until
	 * its getter first runs.
	 */
	private ControlPath input_offset;

	public NetSyncPathBuilder() {
		super();
	}

	public NetSyncPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getRemote() {
		if (remote == null) {
			remote = getLocation().append(new ControlPathElementImpl(REMOTE_NAME));
		}
		return remote;
	}

	/**
	 * The element name appended here is INPUT_OFFSET_NAME, and the result is kept in input_offset
	 * so later calls skip the append.
	 */
	public ControlPath getInputOffset() {
		if (input_offset == null) {
			input_offset = getLocation().append(new ControlPathElementImpl(INPUT_OFFSET_NAME));
		}
		return input_offset;
	}

	public ControlPath getTimecode() {
		if (timecode == null) {
			timecode = getLocation().append(new ControlPathElementImpl(TIMECODE_NAME));
		}
		return timecode;
	}

}
