package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCountMessage;
import com.ixvitix.api.cue.actors.message.base.CueIdMessage;

import java.util.Collection;

/**
 * Response message for deleting parameters of a cue.
 *
 */
public final class DeleteCueParametersResponse extends BaseCountMessage implements CueIdMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as given with no null check, independent of count.
	 */
	private final Integer cueId;
	
	/**
	 * Creates a delete cue parameters response.
	 * 
	 * @param cueId The cue id of all deleted parameters (if any).
	 * @param count The number of deleted parameters.
	 */
	public DeleteCueParametersResponse (Integer cueId, int count) {
		// No range check here, so zero or negative counts are passed on as given.
		super(count);
		this.cueId = cueId;
	}
	/**
	 * Creates a delete cue parameters response.
	 * 
	 * @param cueId The cue id of all deleted parameters (if any).
	 * @param count The number of deleted parameters.
	 * @param parties The set of parties that have interests in the message.
	 */
	public DeleteCueParametersResponse (Integer cueId, int count, Collection<? extends ActorRef> parties) {
		// Same as the two-argument form, with parties added.
		super(count, parties);
		this.cueId = cueId;
	}
	
	@Override
	public Integer getCueId () {
		return cueId;
	}
}
