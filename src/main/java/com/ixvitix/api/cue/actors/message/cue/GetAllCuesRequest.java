package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

/**
 * Request for getting all cues.
 *
 */
public final class GetAllCuesRequest extends BaseMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a get all cues request.
	 */
	public GetAllCuesRequest () {
	}
	/**
	 * Creates a get all cues request.
	 *
	 * @param parties The set of parties that have interests in the message.
	 */
	public GetAllCuesRequest (Collection<? extends ActorRef> parties) {
		// Only the parties are passed; the request carries no other data.
		super(parties);
	}
}
