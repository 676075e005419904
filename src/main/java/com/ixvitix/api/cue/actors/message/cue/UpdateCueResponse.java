package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;

import java.util.Collection;

/**
 * Response message for updating the content of a cue.
 *
 */
public final class UpdateCueResponse extends BaseCueMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates an update cue response.
	 * 
	 * @param cueId The cue id. May not be null.
	 * @param cueData The cue content. May be null.
	 */
	public UpdateCueResponse (Integer cueId, ImmutableCueData cueData) {
		// Both arguments go to BaseCueMessage unchanged; any null rule is that class's.
		super(cueId, cueData);
	}
	/**
	 * Creates an update cue response.
	 * 
	 * @param cueId The cue id. May not be null.
	 * @param cueData The cue content. May be null.
	 * @param parties The set of parties that have interests in the message.
	 */
	public UpdateCueResponse (Integer cueId, ImmutableCueData cueData, Collection<? extends ActorRef> parties) {
		// As above, with parties forwarded too.
		super(cueId, cueData, parties);
	}
}
