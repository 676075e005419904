package com.ixvitix.api.server.performance;

/**
 * Counter kinds by wire id, each paired with the Java class of its values.
 */
public enum PerformanceCounterType {

	DOUBLE(0x00, Double.class);
	
	private final static int MAX_ID = 0x00;
	/**
	 * Lookup table indexed by id, sized MAX_ID + 1, so any new constant needs an id no larger than
	 * MAX_ID.
	 */
	private final static PerformanceCounterType[] map = new PerformanceCounterType[MAX_ID + 1];
	static {
		for(final PerformanceCounterType type : values()) {
			map[type.id] = type;
		}
	};
	
	private final int id;
	private final Class<?> valueClass;
	
	PerformanceCounterType(final int id, final Class<?> valueClass) {
		this.id = id;
		this.valueClass = valueClass;
	}
	
	public int getId() {
		return this.id;
	}
	
	public Class<?> getValueClass() {
		return this.valueClass;
	}
	
	public static PerformanceCounterType valueOf(final int id) {
		// valueOf(0) returns DOUBLE; a negative id or one above MAX_ID, such as 1, throws
		// IllegalArgumentException.
		if(id < 0 || id > MAX_ID || map[id] == null) throw new IllegalArgumentException("No counter type with id " + id);
		return map[id];
	}
}
