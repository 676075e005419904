package com.ixvitix.api.showfile.cue;

/**
 * Singleton that maps cue transition type ids to their names in the showfile and back. The code names
 * no transition types (a new cue takes id 1), so the name of an id is the id itself in decimal, e.g. "1".
 */
public final class CueTransitionTypeMap {

	private CueTransitionTypeMap() {
	}

	private static final CueTransitionTypeMap instance = new CueTransitionTypeMap();

	public static CueTransitionTypeMap getInstance() {
		return instance;
	}

	/**
	 * @return the name, or null for a negative id
	 */
	public String getName(int id) {
		return (id >= 0) ? Integer.toString(id) : null;
	}

	/**
	 * @return the id, or null when the name is not a non-negative decimal number
	 */
	public Integer getId(String name) {
		if (name == null || !name.matches("[0-9]{1,9}")) {
			return null;
		}
		return Integer.valueOf(name);
	}
}
