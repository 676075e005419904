package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceSyncPathBuilder extends StaticControlPathBuilder {
	public static final String SOURCE_NAME = "source";
	public static final String INPUT_OFFSET_NAME = "input_offset";
	public static final String OUTPUT_OFFSET_NAME = "output_offset";
	public static final String TIMECODE_NAME = "timecode";

	/**
	 * Each of these fields stays null until its getter runs, and is never rebuilt once set.
	 */
	private ControlPath source;
	private ControlPath inputOffset;
	private ControlPath outputOffset;
	private ControlPath timecode;

	public LayerSourceSyncPathBuilder() {
		super();
	}

	public LayerSourceSyncPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * Example: on a builder at location L, the first call returns L extended by a "source"
	 * element, and a second call returns the identical object.
	 */
	public ControlPath getSource() {
		if (source == null) {
			source = getLocation().append(new ControlPathElementImpl(SOURCE_NAME));
		}
		return source;
	}

	public ControlPath getInputOffset() {
		if (inputOffset == null) {
			inputOffset = getLocation().append(new ControlPathElementImpl(INPUT_OFFSET_NAME));
		}
		return inputOffset;
	}

	public ControlPath getOutputOffset() {
		if (outputOffset == null) {
			outputOffset = getLocation().append(new ControlPathElementImpl(OUTPUT_OFFSET_NAME));
		}
		return outputOffset;
	}

	public ControlPath getTimecode() {
		if (timecode == null) {
			timecode = getLocation().append(new ControlPathElementImpl(TIMECODE_NAME));
		}
		return timecode;
	}
}
