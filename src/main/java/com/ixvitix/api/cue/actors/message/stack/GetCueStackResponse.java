/*
 * Carries a cue stack's id and immutable data back to the requester, optionally with response
 * parties, and adds no fields of its own.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.Collection;

public final class GetCueStackResponse extends BaseCueStackMessage {

	private static final long serialVersionUID = 1L;

	public GetCueStackResponse(
			final Integer id
			,final ImmutableCueStackData data) {
		super(id, data);
	}

	public GetCueStackResponse(
			final Integer id
			, final ImmutableCueStackData data
			, final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, data, responseParties);
	}

}
