/*
 * Carries the result of reading the entries of one cue stack: the stack id, a list of entries and
 * a list of schedule lists. At construction each of the two lists is copied into a fresh read-only
 * outer list. Both constructors run the same two wrapping steps and differ only in whether a
 * collection of actor references is also handed to the base class. Callers can still change the
 * inner schedule lists, but not the outer lists exposed through the getters.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GetCueStackEntriesResponse extends BaseCueStackIdMessage {


	private static final long serialVersionUID = 1L;

	/**
	 * Marked transient, so Java serialization skips this field, and a deserialized copy of the
	 * message returns null from getEntries.
	 */
	private final transient List<CueStackEntry> entries;


	private final List<List<ImmutableCueStackEntrySchedule>> cueStackEntriesSchedules;

	public List<List<ImmutableCueStackEntrySchedule>> getCueStackEntriesSchedules() {
		return cueStackEntriesSchedules;
	}


	
	/**
	 * The parties collection goes to the base class unchanged; the entries and schedules are
	 * wrapped here.
	 */
	public GetCueStackEntriesResponse(
			final Integer cueStackId
			, final Collection<? extends CueStackEntry> entries
			, final List<List<ImmutableCueStackEntrySchedule>> cueStackEntriesSchedules
			, final Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
		this.entries = this.wrapEntries(entries);
		this.cueStackEntriesSchedules = this.wrapEntriesSchedules(cueStackEntriesSchedules);
	}

	
	
	
	
	public GetCueStackEntriesResponse(
			final Integer cueStackId
			, final Collection<? extends CueStackEntry> entries
			, final List<List<ImmutableCueStackEntrySchedule>> cueStackEntriesSchedules) {
		super(cueStackId);
		this.entries = this.wrapEntries(entries);
		this.cueStackEntriesSchedules = this.wrapEntriesSchedules(cueStackEntriesSchedules);
		
	}

	/**
	 * Copies into a new ArrayList before wrapping, so later changes to the caller's collection do
	 * not reach the message; a null collection makes the copy throw NullPointerException.
	 */
	private List<CueStackEntry> wrapEntries(final Collection<? extends CueStackEntry> entries){
		return Collections.unmodifiableList(new ArrayList<CueStackEntry>(entries));
	}
	
	/**
	 * Copies only the outer list: the inner schedule lists stay shared with the caller, so edits
	 * to them still show through.
	 */
	private List<List<ImmutableCueStackEntrySchedule>> wrapEntriesSchedules(final List<List<ImmutableCueStackEntrySchedule>> entries){
		return Collections.unmodifiableList(new ArrayList<List<ImmutableCueStackEntrySchedule>>(entries));
	}
	
	public List<CueStackEntry> getEntries() {
		return entries;
	}
	
}
