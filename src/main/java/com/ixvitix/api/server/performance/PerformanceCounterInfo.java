package com.ixvitix.api.server.performance;

/**
 * Identifies one counter by id, type and name, and rejects a null type or name.
 */
public class PerformanceCounterInfo {

	private final long id;
	private final PerformanceCounterType type;
	private final String name;
	
	public PerformanceCounterInfo(final long id, final PerformanceCounterType type, final String name) {
		if(name == null) throw new IllegalArgumentException("Null name");
		if(type == null) throw new IllegalArgumentException("Null type");
		this.id = id;
		this.type = type;
		this.name = name;
	}
	
	public long getId() {
		return id;
	}

	public PerformanceCounterType getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * The value class comes from the type; for DOUBLE it is Double.class, which makes the monitor
	 * parse samples as numbers.
	 */
	public Class<?> getValueClass() {
		return this.type.getValueClass();
	}

}
