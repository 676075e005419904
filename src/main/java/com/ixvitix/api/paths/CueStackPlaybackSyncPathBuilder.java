/*
 * Gives the leaf control paths of a playback's sync node: source, input_offset, output_offset and
 * timecode, each one plain element below the builder's location. Getters build each path once on
 * first use, so repeated calls on one builder yield the same object.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class CueStackPlaybackSyncPathBuilder extends StaticControlPathBuilder {
	public static final String SOURCE_NAME = "source";
	/**
	 * The element names use underscores, so the input offset appears as "input_offset" in the
	 * path, not as the camel-case field name.
	 */
	public static final String INPUT_OFFSET_NAME = "input_offset";
	public static final String OUTPUT_OFFSET_NAME = "output_offset";
	public static final String TIMECODE_NAME = "timecode";

	private ControlPath source;
	private ControlPath inputOffset;
	private ControlPath outputOffset;
	private ControlPath timecode;

	public CueStackPlaybackSyncPathBuilder() {
		super();
	}

	public CueStackPlaybackSyncPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * With location L, the first call stores L with "source" appended, and every later call
	 * returns that stored path.
	 */
	public ControlPath getSource() {
		if (source == null)
			source = getLocation().append(new ControlPathElementImpl(SOURCE_NAME));
		return source;
	}

	public ControlPath getInputOffset() {
		if (inputOffset == null)
			inputOffset = getLocation().append(new ControlPathElementImpl(INPUT_OFFSET_NAME));
		return inputOffset;
	}

	public ControlPath getOutputOffset() {
		if (outputOffset == null)
			outputOffset = getLocation().append(new ControlPathElementImpl(OUTPUT_OFFSET_NAME));
		return outputOffset;
	}

	public ControlPath getTimecode() {
		if (timecode == null)
			timecode = getLocation().append(new ControlPathElementImpl(TIMECODE_NAME));
		return timecode;
	}
}
