/*
 * Gives each crossfade type a numeric id and display text, looked up by id through an array filled
 * once at class load. The static block indexes every constant by id and also lists every type
 * except DEFAULT, in declaration order, for the media library.
 */
package com.ixvitix.api.model.media;

/**
 * The possible crossfade transition types.
 */
public enum CrossfadeType {
	
	DISABLED(0, "Disabled"),
	
	DEFAULT(1, "Default"),
	
	FADE(2, "Fade"),
	
	FADE_TO_BLACK(3, "Fade to Black"),
	
	FADE_TO_WHITE(4, "Fade to White"),
	
	WIPE_LEFT(5, "Wipe Left"),
	
	WIPE_RIGHT(6, "Wipe Right"),
	
	WIPE_UP(7, "Wipe Up"),
	
	WIPE_DOWN(8, "Wipe Down"),
	
	CIRCLE(9, "Circle"),
	
	RADIAL(10, "Radial");

	/**
	 * Highest id in use; the lookup array has MAX_ID + 1 entries, so a constant with a larger id
	 * would make the static block fail during class loading.
	 */
	private static final int MAX_ID = 10;
	
	private static final CrossfadeType[] map = new CrossfadeType[MAX_ID+1];
	
	private static final CrossfadeType[] mediaLibraryValues;

	static {
		// "Default" is left out of the media library values.
		CrossfadeType[] temp = new CrossfadeType[MAX_ID];
		// Eleven constants minus DEFAULT leave ten, exactly MAX_ID, so temp ends with no empty
		// entries.
		int i=0;
		for (CrossfadeType type : CrossfadeType.values()) {
			map[type.id] = type;
			
			if (type != CrossfadeType.DEFAULT) {
				temp[i++] = type;
			}
		}
		mediaLibraryValues = temp;
	}

	private final int id;

	private final String defaultDescription;

	private final String altDescription;

	private CrossfadeType(int id, String defaultDescription) {
		this.id = id;
		this.defaultDescription = defaultDescription;
		altDescription = null;
	}

	private CrossfadeType(int id, String defaultDescription, String altDescription) {
		this.id = id;
		this.defaultDescription = defaultDescription;
		this.altDescription = altDescription;
	}

	public int getId() {
		return id;
	}

	public long getLongId() {
		return (long)id;
	}

	public String getDefaultDescription() {
		return defaultDescription;
	}

	public String getAltDescription() {
		return altDescription;
	}

	public static CrossfadeType valueOf(int id) {
		if (id < 0 || id > MAX_ID || map[id] == null)
			throw new IllegalArgumentException("No layer crossfade transition type with id " + id);
		return map[id];
	}

	/**
	 * Applies the same range and gap test as valueOf, but returns null instead of throwing.
	 */
	public static CrossfadeType softValueOf(int id) {
		if (id < 0 || id > MAX_ID || map[id] == null)
			return null;
		return map[id];
	}

	/**
	 * The int cast keeps the low 32 bits, so 4294967297L becomes 1 and resolves to DEFAULT.
	 */
	public static CrossfadeType valueOf(long id) {
		return CrossfadeType.valueOf((int)id);
	}

	public static CrossfadeType softValueOf(long id) {
		return CrossfadeType.softValueOf((int)id);
	}

	@Override
	public String toString() {
		return defaultDescription;
	}
	
	public static CrossfadeType[] mediaLibraryValues() {
		return mediaLibraryValues;
	}
}
