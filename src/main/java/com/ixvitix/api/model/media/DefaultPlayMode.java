package com.ixvitix.api.model.media;

/**
 * The play modes that a media may default to.
 */
public enum DefaultPlayMode {
	/**
	 * Set Control play mode to Next
	 */
	MM_PLAY_NEXT(1, "Next"),

	/**
	 * Set Control play mode to Stop
	 */
	MM_PLAY_STOP(2, "Stop"),

	/**
	 * Set Control play mode to pause
	 */
	MM_PLAY_PAUSE(3, "Pause"),

	/**
	 * Set Control play mode to Loop
	 */
	MM_PLAY_LOOP(4, "Loop"),
	
	/**
	 * Set Control play mode to Loop collection
	 */
	MM_PLAY_LIB(10, "Loop collection"),
	;
	
	private static final int MAX_ID = 10;
	
	/**
	 * Ids 0 and 5 to 9 have no constant. Those slots stay null, and the lookups below reject them.
	 */
	private static final DefaultPlayMode[] map = new DefaultPlayMode[MAX_ID+1];

	static {
		for (DefaultPlayMode type : DefaultPlayMode.values()){
			map[type.id] = type;
		}
	}

	private final int id;
	private final String defaultDescription;

	private DefaultPlayMode(int id, String defaultDescription){
		this.id = id;
		this.defaultDescription = defaultDescription;
	}

	public int getId(){
		return id;
	}

	public long getLongId() {
		return (long)id;
	}

	public String getDefaultDescription(){
		return defaultDescription;
	}
	
	public static DefaultPlayMode valueOf(int id){
		// Throws for out-of-range or unassigned ids such as 7. softValueOf returns null for the
		// same ids.
		if (id < 0 || id > MAX_ID || map[id] == null)
			throw new IllegalArgumentException("No media end action with id " + id);
		return map[id];
	}

	public static DefaultPlayMode softValueOf(int id){
		if (id < 0 || id > MAX_ID || map[id] == null)
			return null;
		return map[id];
	}

	public static DefaultPlayMode valueOf(long id) {
		// The cast keeps only the low 32 bits, so a long outside int range can map to a valid id.
		return DefaultPlayMode.valueOf((int)id);
	}

	public static DefaultPlayMode softValueOf(long id) {
		return DefaultPlayMode.softValueOf((int)id);
	}
	
	public String toString(){
		return defaultDescription;
	}
}
