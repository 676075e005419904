package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Request for deleting a cue.
 *
 */
public final class DeleteCueRequest extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a delete cue request.
	 * 
	 * @param cueId The non-null cue id.
	 */
	public DeleteCueRequest (Integer cueId) {
		// The id goes straight to BaseCueIdMessage; nothing is checked in this class.
		super(cueId);
	}
	/**
	 * Creates a delete cue request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCueRequest (Integer cueId, Collection<? extends ActorRef> parties) {
		// Same, with parties passed on too.
		super(cueId, parties);
	}
}
