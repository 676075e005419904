package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;

import java.util.Collection;

/**
 * Response message for adding a cue to a cue library.
 *
 */
public final class AddCueResponse extends BaseCueMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates an add response for adding a cue to a cue library.
	 * 
	 * @param cueId The cue id. May not be null.
	 * @param cueData The cue content.
	 */
	public AddCueResponse (Integer cueId, ImmutableCueData cueData) {
		// cueId and cueData go to BaseCueMessage unchecked here; any null rule on the id belongs
		// to that class.
		super(cueId, cueData);
	}
	/**
	 * Creates an add response for adding a cue to a cue library.
	 * 
	 * @param cueId The cue id. May not be null.
	 * @param cueData The cue content.
	 * @param parties The set of parties that have interests in the message.
	 */
	public AddCueResponse (Integer cueId, ImmutableCueData cueData, Collection<? extends ActorRef> parties) {
		// Same as above, with parties passed on as well.
		super(cueId, cueData, parties);
	}
}
