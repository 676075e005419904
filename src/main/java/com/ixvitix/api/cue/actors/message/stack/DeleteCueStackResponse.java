/*
 * Reply to deleting one cue stack, with the stack id and a flag telling whether a deletion took
 * place; both constructors set the flag as given.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

public final class DeleteCueStackResponse extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	private final boolean deleted;
	
	public DeleteCueStackResponse(Integer cueStackId, boolean deleted) {
		super(cueStackId);
		this.deleted = deleted;
	}

	public DeleteCueStackResponse(Integer cueStackId, boolean deleted, Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
		this.deleted = deleted;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
}
