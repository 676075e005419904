/*
 * Carries one cue stack entry's key and immutable data, handed to the superclass, together with a
 * list of that entry's schedules.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyDataMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public final class CueStackContentDataMessage
	extends BaseCueStackEntryKeyDataMessage
{
	private static final long serialVersionUID = 1L;

	private final List<ImmutableCueStackEntrySchedule> schedules;

	public CueStackContentDataMessage(
		CueStackEntryKey key,
		ImmutableCueStackEntryData data,
		List<ImmutableCueStackEntrySchedule> schedules
	) {
		super( key, data );
		// Stores the passed list reference without copying it, so changes the sender makes to that
		// list afterwards show through getSchedules.
		this.schedules = schedules;
	}

	public CueStackContentDataMessage(
		CueStackEntryKey key,
		ImmutableCueStackEntryData data,
		List<ImmutableCueStackEntrySchedule> schedules,
		Collection<? extends ActorRef> parties
	) {
		super( key, data, parties );
		this.schedules = schedules;
	}

	public List<ImmutableCueStackEntrySchedule> getSchedules() {
		return this.schedules;
	}

	@Override
	public String toString() {
		// Includes only the data and schedules; the entry key and any parties are left out of the
		// text.
		return(
			"CueStackContentDataMessage{" +
				"data=" + getData() +
				", schedules=" + this.schedules +
			'}'
		);
	}
}
