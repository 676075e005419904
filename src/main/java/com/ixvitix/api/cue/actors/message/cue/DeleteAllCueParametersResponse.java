package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCountMessage;
import com.ixvitix.api.cue.actors.message.base.CueIdMessage;

import java.util.Collection;

/**
 * Response message for deleting all parameters of a cue.
 *
 */
public final class DeleteAllCueParametersResponse extends BaseCountMessage implements CueIdMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Held in this class because the base class is a count message; the id is stored as given,
	 * without a null check.
	 */
	private final Integer cueId;
	
	/**
	 * Creates a delete all cue parameters response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param count The number of deleted parameters.
	 */
	public DeleteAllCueParametersResponse (Integer cueId, int count) {
		// count is passed through as given, with no range check here.
		super(count);
		this.cueId = cueId;
	}
	/**
	 * Creates a delete all cue parameters response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param count The number of deleted parameters.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteAllCueParametersResponse (Integer cueId, int count, Collection<? extends ActorRef> parties) {
		super(count, parties);
		this.cueId = cueId;
	}
	
	@Override
	public Integer getCueId () {
		return cueId;
	}
}
