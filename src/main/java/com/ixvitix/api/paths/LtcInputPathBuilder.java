package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LtcInputPathBuilder extends StaticControlPathBuilder {
	public static final String DEVICE_NAME = "device";
	public static final String CHANNEL_NAME = "channel";
	public static final String TIMEOUT_NAME = "timeout";
	/**
	 * The same "timecode" string is also used by other builders, but because it is appended to
	 * this builder's own location, the resulting path does not clash with theirs.
	 */
	public static final String TIMECODE_NAME = "timecode";
	public static final String TYPE_NAME = "type";
	public static final String OFFSET_NAME = "offset";

	/**
	 * Lazily filled caches, one per getter. Each holds null until its getter first runs.
	 */
	private ControlPath device;
	private ControlPath channel;
	private ControlPath timeout;
	private ControlPath timecode;
	private ControlPath type;
	private ControlPath offset;

	public LtcInputPathBuilder() {
		super();
	}

	public LtcInputPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getDevice() {
		if (device == null) {
			device = getLocation().append(new ControlPathElementImpl(DEVICE_NAME));
		}
		return device;
	}

	public ControlPath getChannel() {
		if (channel == null) {
			channel = getLocation().append(new ControlPathElementImpl(CHANNEL_NAME));
		}
		return channel;
	}

	public ControlPath getTimeout() {
		if (timeout == null) {
			timeout = getLocation().append(new ControlPathElementImpl(TIMEOUT_NAME));
		}
		return timeout;
	}

	public ControlPath getTimecode() {
		if (timecode == null) {
			timecode = getLocation().append(new ControlPathElementImpl(TIMECODE_NAME));
		}
		return timecode;
	}

	public ControlPath getType() {
		if (type == null) {
			type = getLocation().append(new ControlPathElementImpl(TYPE_NAME));
		}
		return type;
	}

	/**
	 * Example: reached through LtcPathBuilder at location L, this returns L extended by "input"
	 * and then "offset".
	 */
	public ControlPath getOffset() {
		if (offset == null) {
			offset = getLocation().append(new ControlPathElementImpl(OFFSET_NAME));
		}
		return offset;
	}
}
