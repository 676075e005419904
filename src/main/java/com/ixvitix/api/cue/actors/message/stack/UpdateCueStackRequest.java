/*
 * Asks to replace a cue stack's data by id; the id, the immutable data and any response parties
 * are all handed to the base class unchanged.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.Collection;

public final class UpdateCueStackRequest extends BaseCueStackMessage {


	private static final long serialVersionUID = 1L;

	public UpdateCueStackRequest(final Integer id, final ImmutableCueStackData data) {
		super(id, data);
	}

	
	public UpdateCueStackRequest(final Integer id, final ImmutableCueStackData data, final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, data, responseParties);
	}
	
	
}
