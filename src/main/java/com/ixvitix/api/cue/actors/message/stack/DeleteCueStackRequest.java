/*
 * Request to delete one cue stack by its id; it adds no state and forwards the id, and the parties
 * when given, to the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

public final class DeleteCueStackRequest extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	public DeleteCueStackRequest(Integer cueStackId) {
		super(cueStackId);
	}
	
	public DeleteCueStackRequest(Integer cueStackId, Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
	}
	
}
