/*
 * Entry trigger kinds with contiguous ids 0 to 3, mapped back by valueOf through an array indexed
 * by id.
 */
package com.ixvitix.api.cue;

public enum CueTriggerType {

	MANUAL(0),
	AUTOMATIC(1),
	EVENT(2),
	TIMECODE(3);

	private final int id;
	private static final int MAX_ID = 3;
	private static final CueTriggerType[] map;
	static {
		map = new CueTriggerType[CueTriggerType.MAX_ID + 1];
		for (CueTriggerType mdtType : values()) {
			map[mdtType.id] = mdtType;
		}
	}

	private CueTriggerType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Ids above 3 throw IllegalArgumentException. Every slot from 0 to 3 is filled, so the null
	 * check never fires here.
	 */
	public static CueTriggerType valueOf(int id) {
		if (id > MAX_ID || map[id] == null) {
			throw new IllegalArgumentException("No trigger type with id " + id);
		}
		return map[id];
	}

}
