/*
 * Maps the status strings sent for a schedule request to constants, each flagged as an error or
 * not; the XXX_ constants are assigned locally when no usable status exists.
 */
package com.ixvitix.api.server.schedule;

import java.util.HashMap;
import java.util.Map;

public enum ScheduleRequestStatus {

	ENTRIES_CLIPPED("ERROR_CLIPPED", false),
	ERROR_INVALID_ARGUMENTS("ERROR_INVALID_ARGUMENTS", true),
	ERROR_EARLY_FAILURE_NO_STATUS_AVAILABLE("XXX_NO_STATUS", true),
	ERROR_FAILED_TO_PARSE_STATUS("XXX_FAILED_TO_PARSE", true),
	OK("OK", false),
	BLANK("", false),
	UNKNOWN("XXX_UNKNOWN", false);
	
	private String id;
	
	private boolean error;
	
	private static final Map<String, ScheduleRequestStatus> map;
	
	static {
		// Built once from values(), with each id mapping to its own constant; lookups are exact
		// and case-sensitive.
		map = new HashMap<>();
		for (ScheduleRequestStatus status : ScheduleRequestStatus.values()) {
			map.put(status.getId(), status);
		}
	}
	
	private ScheduleRequestStatus(final String theId, final boolean isError) {
		this.id = theId;
		this.error = isError;
	}
	
	public String getId() {
		return this.id;
	}
	
	public boolean isError() {
		return this.error;
	}
	
	/**
	 * Throws IllegalArgumentException for an id that is not in the map, including null;
	 * ScheduleWaitableTrap catches this and falls back to UNKNOWN.
	 */
	public static ScheduleRequestStatus bySerializedName(final String id) {
		
		final ScheduleRequestStatus state = map.get(id);
		
		if (state == null) {
			throw new IllegalArgumentException("No status with id [" + id + "]");
		}
		return state;
	}
	
}
