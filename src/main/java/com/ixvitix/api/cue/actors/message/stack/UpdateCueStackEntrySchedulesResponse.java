/*
 * Reports a schedules update for one cue stack entry. The key passed as id and the entry data go
 * to the base class, while a second key and a schedule list are kept here. Both constructors
 * assign the same two fields.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyDataMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class UpdateCueStackEntrySchedulesResponse extends BaseCueStackEntryKeyDataMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, yet only the constructors assign it, and the list is stored by reference without
	 * copying.
	 */
	private List<ImmutableCueStackEntrySchedule> schedules;
	public List<ImmutableCueStackEntrySchedule> getSchedules() {
		return schedules;
	}

	/**
	 * Kept apart from the id given to the base class, so both keys reach the receiver. Neither key
	 * is checked for null or compared with the other.
	 */
	private final CueStackEntryKey newKey;
	
	
	public UpdateCueStackEntrySchedulesResponse(
			final CueStackEntryKey id,
			final CueStackEntryKey newKey,
			final ImmutableCueStackEntryData data, 
			final List<ImmutableCueStackEntrySchedule> schedules) {
		super(id, data);
		this.newKey = newKey;
		this.schedules = schedules;
	}

	public UpdateCueStackEntrySchedulesResponse(
			final CueStackEntryKey id,
			final CueStackEntryKey newKey,
			final ImmutableCueStackEntryData data,
			final List<ImmutableCueStackEntrySchedule> schedules,
			final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, data, responseParties);
		this.newKey = newKey;
		this.schedules = schedules;
	}


	public CueStackEntryKey getNewKey() {
		return newKey;
	}


	



}
