/*
 * Playback trigger kinds with fixed numeric ids, 1 and 7, plus a lookup from id back to constant.
 */
package com.ixvitix.api.cue;

public enum CueStackPlaybackTrigger {

	GO(1),
	GO_WITH_FULL_TRACKING(7);

	private final int id;
	private static final int MAX_ID = 7;
	private static final CueStackPlaybackTrigger[] map;
	static {
		// Array of MAX_ID + 1 slots indexed by id. Only slots 1 and 7 are filled, so valueOf(3)
		// finds null and throws IllegalArgumentException. MAX_ID must stay at least the largest
		// id, or class initialisation fails.
		map = new CueStackPlaybackTrigger[CueStackPlaybackTrigger.MAX_ID + 1];
		for (CueStackPlaybackTrigger mdtType : values()) {
			map[mdtType.id] = mdtType;
		}
	}

	private CueStackPlaybackTrigger(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static CueStackPlaybackTrigger valueOf(int id) {
		if (id > MAX_ID || map[id] == null) {
			throw new IllegalArgumentException("No trigger with id " + id);
		}
		return map[id];
	}

}
