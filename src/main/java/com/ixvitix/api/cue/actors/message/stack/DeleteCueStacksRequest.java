/*
 * Request to delete several cue stacks by id; it adds no state and hands the id collection, and
 * the parties when given, to the id-list base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdListMessage;

import java.util.Collection;

public final class DeleteCueStacksRequest extends BaseCueStackIdListMessage {
	private static final long serialVersionUID = 1L;
	
	public DeleteCueStacksRequest(Collection<Integer> cueStackIds) {
		super(cueStackIds);
	}
	
	public DeleteCueStacksRequest(Collection<Integer> cueStackIds, Collection<? extends ActorRef> parties) {
		super(cueStackIds, parties);
	}
	
}
