/*
 * Error message naming one cue stack id for a duplicate stack entry; it adds no state and only
 * forwards the id, and the parties when given, to the base class.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

public final class DuplicateCueStackEntryMessage extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;

	public DuplicateCueStackEntryMessage(Integer cueStackId) {
		super(cueStackId);
	}
	
	public DuplicateCueStackEntryMessage(Integer cueStackId, Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
	}

}
