/*
 * Stack entry key message that adds a list of ImmutableCueStackEntrySchedule values; the parent
 * rejects a null key, while the schedule list is stored as the same reference the caller passed.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

public class BaseCueStackEntrySchedulesKeyMessage extends BaseCueStackEntryKeyMessage {

	private static final long serialVersionUID = 1L;

	private final List<ImmutableCueStackEntrySchedule> schedules;

	public List<ImmutableCueStackEntrySchedule> getSchedules() {
		return schedules;
	}

	/**
	 * Constructors here are public, so the class can be instantiated directly without a subclass.
	 */
	public BaseCueStackEntrySchedulesKeyMessage(CueStackEntryKey key,
			List<ImmutableCueStackEntrySchedule> schedules) {

		super(key);
		this.schedules = schedules;
	}

	public BaseCueStackEntrySchedulesKeyMessage(CueStackEntryKey key,
			List<ImmutableCueStackEntrySchedule> schedules, Collection<? extends ActorRef> parties) {

		super(key, parties);
		this.schedules = schedules;
	}

}
