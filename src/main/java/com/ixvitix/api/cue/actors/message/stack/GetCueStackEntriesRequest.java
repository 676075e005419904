/*
 * Request for the entries of one cue stack, named by its id; it adds no state and hands the id,
 * and the parties when given, to the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

public final class GetCueStackEntriesRequest extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	public GetCueStackEntriesRequest(Integer cueStackId, Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
	}
	
	public GetCueStackEntriesRequest(Integer cueStackId) {
		super(cueStackId);
	}
	
}
