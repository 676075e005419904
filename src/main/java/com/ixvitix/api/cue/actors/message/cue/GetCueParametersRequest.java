package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Request for getting parameters of a cue.
 *
 */
public final class GetCueParametersRequest extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a get cue parameters request.
	 * 
	 * @param cueId The non-null cue id.
	 */
	public GetCueParametersRequest (Integer cueId) {
		// No null check in this class; the id is forwarded unchanged to BaseCueIdMessage.
		super(cueId);
	}
	/**
	 * Creates a get cue parameters request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parties The set of parties that have interests in the message.
	 */
	public GetCueParametersRequest (Integer cueId, Collection<? extends ActorRef> parties) {
		// Same, with parties also handed on.
		super(cueId, parties);
	}
}
