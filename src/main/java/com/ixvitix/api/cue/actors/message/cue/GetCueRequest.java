package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Request for getting a cue.
 *
 */
public final class GetCueRequest extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a get cue request.
	 * 
	 * @param cueId The non-null cue id.
	 */
	public GetCueRequest (Integer cueId) {
		// The id passes unchanged to BaseCueIdMessage; this class adds no checks.
		super(cueId);
	}
	/**
	 * Creates a get cue request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parties The set of parties that have interests in the message.
	 */
	public GetCueRequest (Integer cueId, Collection<? extends ActorRef> parties) {
		// As above, with parties forwarded.
		super(cueId, parties);
	}
}
