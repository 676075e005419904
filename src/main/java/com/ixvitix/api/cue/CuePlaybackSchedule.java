/*
 * Value object for one parsed schedule: a cue stack's number and id, a playback name, a start and
 * end time, and the cue entries in order. The XML parser builds these from schedule elements.
 * There are no setters, and equals and hashCode cover all six fields, so two schedules parsed from
 * the same XML compare equal.
 */
package com.ixvitix.api.cue;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

public class CuePlaybackSchedule {

	private final int cueStackNumber;
	private final int cueStackId;
	private final String playbackObjectName;
	private final ZonedDateTime start;
	private final ZonedDateTime end;
	/**
	 * Stored as passed in and returned as is by getEntries, so a caller that changes this list
	 * changes the schedule and its hash. The parser only builds schedules with at least one entry.
	 */
	private final List<CuePlaybackScheduleEntry> entries;

	public CuePlaybackSchedule(int cueStackNumber, int cueStackId, String playbackObjectName, ZonedDateTime start, ZonedDateTime end, List<CuePlaybackScheduleEntry> entries) {
		this.cueStackNumber = cueStackNumber;
		this.cueStackId = cueStackId;
		this.playbackObjectName = playbackObjectName;
		this.start = start;
		this.end = end;
		this.entries = entries;
	}

	public int getCueStackNumber() {
		return cueStackNumber;
	}

	public int getCueStackId() {
		return cueStackId;
	}

	public String getPlaybackObjectName() {
		return playbackObjectName;
	}

	public ZonedDateTime getStart() {
		return start;
	}

	public ZonedDateTime getEnd() {
		return end;
	}

	public List<CuePlaybackScheduleEntry> getEntries() {
		return entries;
	}

	@Override
	public int hashCode() {
		// Folds every field that equals compares, using multiplier 43, so equal objects get equal
		// hashes. A null name, time or list contributes 0 through Objects.hashCode.
		int hash = 5;
		hash = 43 * hash + this.cueStackNumber;
		hash = 43 * hash + this.cueStackId;
		hash = 43 * hash + Objects.hashCode(this.playbackObjectName);
		hash = 43 * hash + Objects.hashCode(this.start);
		hash = 43 * hash + Objects.hashCode(this.end);
		hash = 43 * hash + Objects.hashCode(this.entries);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CuePlaybackSchedule other = (CuePlaybackSchedule) obj;
		if (this.cueStackNumber != other.cueStackNumber) {
			return false;
		}
		if (this.cueStackId != other.cueStackId) {
			return false;
		}
		if (!Objects.equals(this.playbackObjectName, other.playbackObjectName)) {
			return false;
		}
		if (!Objects.equals(this.start, other.start)) {
			return false;
		}
		if (!Objects.equals(this.end, other.end)) {
			return false;
		}
		if (!Objects.equals(this.entries, other.entries)) {
			return false;
		}
		return true;
	}

}
