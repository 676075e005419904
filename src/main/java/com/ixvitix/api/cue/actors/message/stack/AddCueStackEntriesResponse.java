/*
 * Reply listing the entries added to one cue stack; both constructors copy the given entries into
 * a read-only list, so the sender's collection can change freely afterwards.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.ExtendedCueStackEntry;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class AddCueStackEntriesResponse extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Marked transient, so Java's built-in serialization does not write this list; it holds
	 * entries only in the instance that built it.
	 */
	private final transient List<ExtendedCueStackEntry> entries;
	
	public AddCueStackEntriesResponse(Integer cueStackId, 
									  Collection<? extends ExtendedCueStackEntry> entries, 
									  Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
		this.entries = wrap(entries);
	}
	
	public AddCueStackEntriesResponse(Integer cueStackId, Collection<? extends ExtendedCueStackEntry> entries) {
		super(cueStackId);
		this.entries = wrap(entries);
	}
	
	private List<ExtendedCueStackEntry> wrap(Collection<? extends ExtendedCueStackEntry> entries) {
		return Collections.unmodifiableList(new ArrayList<>(entries));
	}
	
	public List<ExtendedCueStackEntry> getEntries() {
		return entries;
	}
	
}
