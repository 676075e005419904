/*
 * Asks to update or add schedules for a cue stack entry. The old key and the schedule list go to
 * the base class, while a new key and two long values named in nanoseconds are kept here. Both
 * constructors assign the same three fields, and the second also passes response parties on to the
 * base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntrySchedulesKeyMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class UpdateOrAddCueStackEntrySchedulesRequest
		extends
		BaseCueStackEntrySchedulesKeyMessage {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Plain longs stored exactly as given, with no range check or unit conversion, so zero or
	 * negative values pass straight through to the receiver.
	 */
	private final long intervalNanos;
	private final long timecodeNanos;
	
	/**
	 * Held next to the old key that the base class keeps, with no check that the two keys differ
	 * or are non-null.
	 */
	private final CueStackEntryKey newKey;

	
	public CueStackEntryKey getNewKey() {
		return newKey;
	}

	public long getTimecodeNanos() {
		return timecodeNanos;
	}

	public long getIntervalNanos() {
		return intervalNanos;
	}

	
	/**
	 * The argument order puts the timecode before the interval, while the assignments below run
	 * the other way; the order of assignment has no effect, since each field is set once.
	 */
	public UpdateOrAddCueStackEntrySchedulesRequest(
			final CueStackEntryKey oldKey, 
			final CueStackEntryKey newKey, 
			final List<ImmutableCueStackEntrySchedule> schedules, 
			final long timecodeNanos,
			final long intervalNanos) {
		super(oldKey, schedules);
		this.intervalNanos = intervalNanos;
		this.timecodeNanos = timecodeNanos;
		this.newKey = newKey;
	}

	public UpdateOrAddCueStackEntrySchedulesRequest(
			final CueStackEntryKey oldKey,
			final CueStackEntryKey newKey, 
			final List<ImmutableCueStackEntrySchedule> schedules,
			final long timecodeNanos, 
			final long intervalNanos, 
			final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(oldKey, schedules, responseParties);
		this.intervalNanos = intervalNanos;
		this.timecodeNanos = timecodeNanos;
		this.newKey = newKey;
	}

}
