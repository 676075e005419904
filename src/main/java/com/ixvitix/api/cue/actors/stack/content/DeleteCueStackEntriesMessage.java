/*
 * Lists the cue stack addresses to delete from the identified stack. The constructor that takes
 * parties passes them on to the superclass.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * To {@link CueStackContentActor}.
 */
public final class DeleteCueStackEntriesMessage
	extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;

	private final List<CueStackAddress> addresses;

	public DeleteCueStackEntriesMessage(
		Integer cueStackId,
		Collection<CueStackAddress> addresses,
		Collection<? extends ActorRef> parties
	) {
		super( cueStackId, parties );
		this.addresses = wrap( addresses );
	}

	public DeleteCueStackEntriesMessage( Integer cueStackId, Collection<CueStackAddress> addresses ) {
		super( cueStackId );
		this.addresses = wrap( addresses );
	}

	/**
	 * Copies into a new ArrayList and wraps it unmodifiable, so getAddresses cannot alter the
	 * message and the caller's later changes do not show. Order and duplicates are kept as given,
	 * and a null collection throws NullPointerException.
	 */
	private List<CueStackAddress> wrap( Collection<CueStackAddress> addresses ) {
		return Collections.unmodifiableList( new ArrayList<CueStackAddress>( addresses ) );
	}

	public List<CueStackAddress> getAddresses() {
		return this.addresses;
	}
}
