package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Request for deleting all parameters of a cue.
 *
 */
public final class DeleteAllCueParametersRequest extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a delete all cue parameters request.
	 * 
	 * @param cueId The non-null cue id.
	 */
	public DeleteAllCueParametersRequest (Integer cueId) {
		// No null check here; the id is handed unchanged to BaseCueIdMessage.
		super(cueId);
	}
	/**
	 * Creates a delete all cue parameters request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteAllCueParametersRequest (Integer cueId, Collection<? extends ActorRef> parties) {
		// As above, plus the parties passed to the base class.
		super(cueId, parties);
	}
}
