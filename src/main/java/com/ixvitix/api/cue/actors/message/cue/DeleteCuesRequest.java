package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdListMessage;

import java.util.Collection;

/**
 * Request for deleting cues.
 *
 */
public final class DeleteCuesRequest extends BaseCueIdListMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a delete cues request.
	 * 
	 * @param cueIds The non-null, non-empty set of cue ids.
	 */
	public DeleteCuesRequest (Collection<Integer> cueIds) {
		// The id collection goes unchanged to BaseCueIdListMessage; emptiness is not checked in
		// this class.
		super(cueIds);
	}
	/**
	 * Creates a delete cues request.
	 * 
	 * @param cueIds The non-null, non-empty set of cue ids.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCuesRequest (Collection<Integer> cueIds, Collection<? extends ActorRef> parties) {
		// Same, with parties passed on.
		super(cueIds, parties);
	}
}
