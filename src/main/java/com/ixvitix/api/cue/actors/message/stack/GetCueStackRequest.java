/*
 * Asks for one cue stack by its integer id, optionally with response parties, and keeps every
 * field in the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

public final class GetCueStackRequest extends BaseCueStackIdMessage {

	private static final long serialVersionUID = 1L;

	public GetCueStackRequest(
			final Integer id) {
		super(id);
	}

	public GetCueStackRequest(
			final Integer id
			, final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, responseParties);
	}

}
