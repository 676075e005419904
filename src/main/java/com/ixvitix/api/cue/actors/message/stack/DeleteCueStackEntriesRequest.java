/*
 * Request to delete a set of entries from one cue stack, named by their entry keys; the keys are
 * copied at construction into a read-only list kept in the order the given collection yields them.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class DeleteCueStackEntriesRequest extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	private final List<CueStackEntryKey> keys;
	
	public DeleteCueStackEntriesRequest(Integer cueStackId, Collection<CueStackEntryKey> keys) {
		super(cueStackId);
		
		this.keys = wrap(keys);
	}
	
	public DeleteCueStackEntriesRequest(Integer cueStackId, 
										Collection<CueStackEntryKey> keys, 
										Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
		
		this.keys = wrap(keys);
	}
	
	/**
	 * A null collection throws NullPointerException; duplicate keys are kept, since a list rather
	 * than a set is built.
	 */
	private List<CueStackEntryKey> wrap(Collection<CueStackEntryKey> keys) {
		return Collections.unmodifiableList(new ArrayList<>(keys));
	}
	
	public List<CueStackEntryKey> getKeys() {
		return keys;
	}
	
}
