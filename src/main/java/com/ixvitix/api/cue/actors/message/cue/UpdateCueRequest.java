package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;

import java.util.Collection;

/**
 * Request for updating the content of a cue.
 *
 */
public final class UpdateCueRequest extends BaseCueMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates an update cue request.
	 * 
	 * @param cueId The cue id.
	 * @param cueData The cue data.
	 */
	public UpdateCueRequest (Integer cueId, ImmutableCueData cueData) {
		// cueId and cueData go to BaseCueMessage as given; this class adds no checks.
		super(cueId, cueData);
	}
	/**
	 * Creates an update cue request.
	 * 
	 * @param cueId The cue id.
	 * @param cueData The cue data.
	 * @param parties The set of parties that have interests in the message.
	 */
	public UpdateCueRequest (Integer cueId, ImmutableCueData cueData, Collection<? extends ActorRef> parties) {
		// Same, with parties passed on as well.
		super(cueId, cueData, parties);
	}
}
