package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdListMessage;

import java.util.Collection;
import java.util.List;

/**
 * Response message for deleting cues.
 *
 */
public final class DeleteCuesResponse extends BaseCueIdListMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from the request ids given to super, so a caller can tell which requested ids
	 * were actually deleted.
	 */
	private final List<Integer> deletedCueIds;
	
	/**
	 * Creates a delete cues response.
	 * 
	 * @param cueIds The cue ids in the delete cues request.
	 * @param deletedCueIds The cue ids that were found and deleted. May not be null.
	 */
	public DeleteCuesResponse (Collection<Integer> cueIds, Collection<Integer> deletedCueIds) {
		super(cueIds);
		// wrap is inherited; a null deletedCueIds is not checked in this class.
		this.deletedCueIds = wrap(deletedCueIds);
	}
	/**
	 * Creates a delete cues response.
	 * 
	 * @param cueIds The cue ids in the delete cues request.
	 * @param deletedCueIds The cue ids that were found and deleted. May not be null.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCuesResponse (Collection<Integer> cueIds, Collection<Integer> deletedCueIds, Collection<? extends ActorRef> parties) {
		super(cueIds, parties);
		this.deletedCueIds = wrap(deletedCueIds);
	}
	
	/**
	 * Gets the non-null list of deleted cue ids.
	 *
	 * @return The list of deleted cue ids.
	 */
	public List<Integer> getDeletedCueIds () {
		return deletedCueIds;
	}
}
