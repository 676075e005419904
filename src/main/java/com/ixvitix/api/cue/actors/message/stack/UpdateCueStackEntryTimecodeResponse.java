/*
 * Replies to a timecode update with the old key and data held by the base class, plus a new key
 * and a schedule list held here. Both constructors set the same fields and differ only in passing
 * response parties.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyDataMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class UpdateCueStackEntryTimecodeResponse extends BaseCueStackEntryKeyDataMessage{

	private static final long serialVersionUID = 1L;
	
	private final CueStackEntryKey newKey;
	
	/**
	 * Not final, although nothing reassigns it after construction; the list is kept by reference,
	 * so it stays fixed only as long as the caller's list does.
	 */
	private List<ImmutableCueStackEntrySchedule> schedules;
	
	
	public UpdateCueStackEntryTimecodeResponse(
			final CueStackEntryKey oldKey
			,final CueStackEntryKey newKey
			,final ImmutableCueStackEntryData data
			,final List<ImmutableCueStackEntrySchedule> schedules) {
		super(oldKey, data);
		this.newKey = newKey;
		this.schedules = schedules;
	}
	

	public UpdateCueStackEntryTimecodeResponse(
			final CueStackEntryKey oldKey
			, final CueStackEntryKey newKey
			, final ImmutableCueStackEntryData data
			, final List<ImmutableCueStackEntrySchedule> schedules
			, final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(oldKey, data, responseParties);
		this.newKey = newKey;
		this.schedules = schedules;
	}


	public List<ImmutableCueStackEntrySchedule> getSchedules() {
		return schedules;
	}




	/**
	 * Pairs with the old key given to the base class; both keys are stored as passed, even when
	 * they are equal or null.
	 */
	public CueStackEntryKey getNewKey() {
		return newKey;
	}


	
	

}
