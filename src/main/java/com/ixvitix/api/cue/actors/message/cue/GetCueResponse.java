package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;

import java.util.Collection;

/**
 * Response message for getting a cue.
 *
 */
public final class GetCueResponse extends BaseCueMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a get cue response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param cueData The cue data.
	 */
	public GetCueResponse (Integer cueId, ImmutableCueData cueData) {
		// Both values go to BaseCueMessage as given; this class checks neither.
		super(cueId, cueData);
	}
	/**
	 * Creates a get cue response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param cueData The cue data.
	 * @param parties The set of parties that have interests in the message.
	 */
	public GetCueResponse (Integer cueId, ImmutableCueData cueData, Collection<? extends ActorRef> parties) {
		// Same, with parties passed on too.
		super(cueId, cueData, parties);
	}
}
