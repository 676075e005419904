/*
 * Returns one cue stack entry. The stack id, key and data go to the base class, while the entry's
 * schedule list is kept here and read through getSchedules.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class GetCueStackEntryResponse extends BaseCueStackEntryMessage {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Holds the caller's list by reference with no copy and no null check, so changing that list
	 * after construction changes what receivers see.
	 */
	private final List<ImmutableCueStackEntrySchedule> schedules;
	
	/**
	 * Both constructors set the same field and differ only in whether response parties reach the
	 * base class.
	 */
	public GetCueStackEntryResponse(
				final Integer cueStackId
				, final CueStackEntryKey id
				, final ImmutableCueStackEntryData data
				, final List<ImmutableCueStackEntrySchedule> schedules) {
		super(cueStackId, id, data);
		this.schedules = schedules;
	}

	public GetCueStackEntryResponse(			
			final  Integer cueStackId
			,final CueStackEntryKey id
			,final ImmutableCueStackEntryData data
			,final List<ImmutableCueStackEntrySchedule> schedules
			,final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(cueStackId, id, data, responseParties);
		this.schedules = schedules;
	}
	
	
	public List<ImmutableCueStackEntrySchedule> getSchedules() {
		return schedules;
	}


}
