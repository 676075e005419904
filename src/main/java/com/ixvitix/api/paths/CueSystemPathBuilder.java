/*
 * Builds paths under a cue system node for two collections, cue playbacks and stack playbacks. For
 * each collection, one getter returns the path of the collection itself. Another returns a
 * per-index child builder whose element pairs the collection name with the index. Index builders
 * are cached in synchronized maps keyed by index, while the two collection paths are cached in
 * plain fields on their first call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CueSystemPathBuilder extends StaticControlPathBuilder {
	public static final String CUE_PLAYBACKS_COLLECTION_NAME = "cue_playbacks";
	public static final String STACK_PLAYBACKS_COLLECTION_NAME = "stack_playbacks";

	private ControlPath cuePlaybacksPath;
	private ControlPath stackPlaybacksPath;

	/**
	 * Keyed by playback index; the synchronized wrapper makes each single get or put call
	 * synchronized on the map.
	 */
	private final Map<Integer, CuePlaybackPathBuilder> cuePlaybacks = Collections
			.synchronizedMap(new HashMap<Integer, CuePlaybackPathBuilder>());

	private final Map<Integer, CueStackPlaybackPathBuilder> stackPlaybacks = Collections
			.synchronizedMap(new HashMap<Integer, CueStackPlaybackPathBuilder>());

	public CueSystemPathBuilder() {
		super();
	}

	public CueSystemPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getCuePlaybacks() {
		if (cuePlaybacksPath == null) {
			cuePlaybacksPath = getLocation().append(new ControlPathElementImpl(CUE_PLAYBACKS_COLLECTION_NAME));
		}
		return cuePlaybacksPath;
	}

	/**
	 * Allows to access the single path builders of cue playbacks
	 * 
	 * @param index
	 *            the index of the cue playback
	 * @return the path builder of the specific cue playback
	 */
	public CuePlaybackPathBuilder getCuePlayback(int index) {
		// The int index is boxed to an Integer key; a miss returns null and leads to building a
		// new builder.
		CuePlaybackPathBuilder cuePlayback = cuePlaybacks.get(index);
		if (cuePlayback == null) {
			// The indexed element is appended straight to this builder's location, not to the
			// getCuePlaybacks() path; for index 3 it is built from "cue_playbacks" and 3. No range
			// is checked here, so any int is accepted, negatives included.
			cuePlayback = new CuePlaybackPathBuilder(getLocation().append(
					new IndexedControlPathElementImpl(CUE_PLAYBACKS_COLLECTION_NAME, index)));
			// Storing the builder means a later call with the same index returns this same
			// instance.
			cuePlaybacks.put(index, cuePlayback);
		}
		return cuePlayback;
	}

	public ControlPath getStackPlaybacks() {
		if (stackPlaybacksPath == null) {
			stackPlaybacksPath = getLocation().append(new ControlPathElementImpl(STACK_PLAYBACKS_COLLECTION_NAME));
		}
		return stackPlaybacksPath;
	}

	public CueStackPlaybackPathBuilder getStackPlayback(int index) {
		// Follows the same lookup and create-on-miss flow as getCuePlayback, but uses the
		// stack_playbacks name and CueStackPlaybackPathBuilder children.
		CueStackPlaybackPathBuilder stackPlayback = stackPlaybacks.get(index);
		if (stackPlayback == null) {
			stackPlayback = new CueStackPlaybackPathBuilder(getLocation().append(
					new IndexedControlPathElementImpl(STACK_PLAYBACKS_COLLECTION_NAME, index)));
			stackPlaybacks.put(index, stackPlayback);
		}
		return stackPlayback;
	}
}
