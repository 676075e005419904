/*
 * Reply to deleting several cue stacks: the base class keeps the requested ids and this class
 * keeps, in its own list, the ids that were deleted, so a caller can compare both to find the ones
 * left.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdListMessage;

import java.util.Collection;
import java.util.List;

public final class DeleteCueStacksResponse extends BaseCueStackIdListMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled through the wrap helper at construction, separately from the requested ids held by
	 * the base class.
	 */
	private final List<Integer> deletedCueStackIds;
	
	public DeleteCueStacksResponse(Collection<Integer> cueStackIds, Collection<Integer> deletedCueStackIds) {
		super(cueStackIds);
		this.deletedCueStackIds = wrap(deletedCueStackIds);
	}
	
	public DeleteCueStacksResponse(Collection<Integer> cueStackIds, 
								   Collection<Integer> deletedCueStackIds, 
								   Collection<? extends ActorRef> parties) {
		super(cueStackIds, parties);
		this.deletedCueStackIds = wrap(deletedCueStackIds);
	}
	
	public List<Integer> getDeletedCueStackIds() {
		return deletedCueStackIds;
	}
	
}
