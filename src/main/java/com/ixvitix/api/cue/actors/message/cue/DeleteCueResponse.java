package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Response message for deleting a cue.
 *
 */
public final class DeleteCueResponse extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * false is a normal outcome carried in the response, not an error; the cue id is kept either
	 * way so the reply can be matched to its request.
	 */
	private final boolean deleted;

	
	/**
	 * Creates a delete cue response.
	 * 
	 * @param cueId The cue id.
	 * @param deleted Set to true if the cue was deleted, or false if it could not be found.
	 */
	public DeleteCueResponse (Integer cueId, boolean deleted) {
		super(cueId);
		// Set only in the constructor, so the flag is fixed for the message's life.
		this.deleted = deleted;
	}
	/**
	 * Creates a delete cue response.
	 * 
	 * @param cueId The cue id.
	 * @param deleted Set to true if the cue was deleted, or false if it could not be found.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCueResponse (Integer cueId, boolean deleted, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		this.deleted = deleted;
	}
	
	/**
	 * Gets whether the cue was deleted or could not be found.
	 *
	 * @return true if the cue was deleted
	 *         false if the cue could not be found.
	 */
	public boolean isDeleted () {
		return deleted;
	}
}
