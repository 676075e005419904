/*
 * Event trigger kinds with ids 0 and 1; valueOf maps an id back to its constant through a two-slot
 * array indexed by id.
 */
package com.ixvitix.api.cue;

public enum CueTriggerEventType {

	NONE(0),
	END_OF_MEDIA(1);

	private final int id;
	private static final int MAX_ID = 1;
	private static final CueTriggerEventType[] map;
	static {
		// Has MAX_ID + 1 slots, so each constant's id must be at most MAX_ID. valueOf rejects any
		// id above it.
		map = new CueTriggerEventType[CueTriggerEventType.MAX_ID + 1];
		for (CueTriggerEventType mdtType : values()) {
			map[mdtType.id] = mdtType;
		}
	}

	private CueTriggerEventType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static CueTriggerEventType valueOf(int id) {
		if (id > MAX_ID || map[id] == null) {
			throw new IllegalArgumentException("No trigger event type with id " + id);
		}
		return map[id];
	}

}
