/*
 * Replies to a cue stack update with the stack id and its immutable data, optionally with response
 * parties, and keeps every field in the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.Collection;

public final class UpdateCueStackResponse extends BaseCueStackMessage {

	private static final long serialVersionUID = 1L;

	public UpdateCueStackResponse(final Integer id, final ImmutableCueStackData data) {
		super(id, data);
	}

	public UpdateCueStackResponse(
			final Integer id
			, final ImmutableCueStackData data
			, final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, data, responseParties);
	}
}
