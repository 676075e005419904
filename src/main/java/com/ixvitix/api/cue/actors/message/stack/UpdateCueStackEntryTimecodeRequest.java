/*
 * Asks to move a cue stack entry to a new key, together with new data and schedules. The old key
 * and the data go to the base class, and the new key and schedule list stay here. Nothing is
 * copied or checked.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyDataMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class UpdateCueStackEntryTimecodeRequest extends BaseCueStackEntryKeyDataMessage {

	private final CueStackEntryKey newKey;
	/**
	 * Stored by reference, so if the sender edits this list after sending, the receiver sees those
	 * edits.
	 */
	private final List<ImmutableCueStackEntrySchedule> newSchedules;
	
	
	public List<ImmutableCueStackEntrySchedule> getNewSchedules() {
		return newSchedules;
	}


	private static final long serialVersionUID = 1L;

	/**
	 * The first argument becomes the base class id, so mixing up the order of the two keys swaps
	 * which key the receiver treats as old and which as new.
	 */
	public UpdateCueStackEntryTimecodeRequest(
				final CueStackEntryKey oldKey
				, final CueStackEntryKey newKey
				, final ImmutableCueStackEntryData data
				, final List<ImmutableCueStackEntrySchedule> newSchedules) {
		super(oldKey, data);
		this.newKey = newKey;
		this.newSchedules = newSchedules;
	}

	public UpdateCueStackEntryTimecodeRequest(
			final CueStackEntryKey oldKey
			, final  CueStackEntryKey newKey
			, final ImmutableCueStackEntryData data
			, final List<ImmutableCueStackEntrySchedule> newSchedules
			,final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(oldKey, data, responseParties);
		this.newKey = newKey;
		this.newSchedules = newSchedules;
	}
	
	

	/**
	 * Returns the key passed as newKey, while the old key went to the base class as its id.
	 */
	public CueStackEntryKey getNewKey() {
		return newKey;
	}


}
