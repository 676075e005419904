/*
 * Request to delete given schedules from one cue stack entry, identified by its key. It adds no
 * state: the key, the schedule list and the parties when given go straight to the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntrySchedulesKeyMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class DeleteCueStackEntrySchedulesRequest extends BaseCueStackEntrySchedulesKeyMessage {
	private static final long serialVersionUID = 1L;
	
	public DeleteCueStackEntrySchedulesRequest(CueStackEntryKey key, List<ImmutableCueStackEntrySchedule> schedules) {
		super(key, schedules);
	}
	
	public DeleteCueStackEntrySchedulesRequest(CueStackEntryKey key, 
											   List<ImmutableCueStackEntrySchedule> schedules, 
											   Collection<? extends ActorRef> parties) {
		super(key, schedules, parties);
	}
	
}
