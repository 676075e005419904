/*
 * Carries the entry keys of one cue stack. The keys are copied into an unmodifiable list at
 * construction, so the message stays the same if the caller's collection changes later.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * From {@link CueStackContentActor} in response to {@link CueStackContentListSubscribeMessage}
 */
public final class CueStackContentListMessage
	extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;

	private final List<CueStackEntryKey> list;

	public CueStackContentListMessage(
		Integer cueStackId,
		Collection<? extends CueStackEntryKey> list
	) {
		super( cueStackId );
		this.list = wrapList( list );
	}

	public CueStackContentListMessage(
		Integer cueStackId,
		Collection<? extends CueStackEntryKey> list,
		Collection<? extends ActorRef> parties
	) {
		super( cueStackId, parties );
		this.list = wrapList( list );
	}

	/**
	 * Accepts a collection of any CueStackEntryKey subtype and widens it to
	 * List<CueStackEntryKey>. Order and duplicates are kept, and a null collection throws
	 * NullPointerException from the ArrayList copy.
	 */
	private List<CueStackEntryKey> wrapList( Collection<? extends CueStackEntryKey> list ) {
		return Collections.unmodifiableList( new ArrayList<CueStackEntryKey>( list ) );
	}

	public List<CueStackEntryKey> getList() {
		return this.list;
	}
}
