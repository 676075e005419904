/*
 * Request for every cue stack; it carries no data, only the parties passed to the base class when
 * given.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class GetAllCueStacksRequest extends BaseMessage {
	private static final long serialVersionUID = 1L;
	
	public GetAllCueStacksRequest() {
	}
	
	public GetAllCueStacksRequest(Collection<? extends ActorRef> parties) {
		super(parties);
	}
	
}
