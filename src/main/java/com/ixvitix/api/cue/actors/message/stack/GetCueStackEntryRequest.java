/*
 * Asks for a single cue stack entry by its key, and all of its state lives in the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyMessage;

import java.util.Collection;

public final class GetCueStackEntryRequest extends BaseCueStackEntryKeyMessage {

	private static final long serialVersionUID = 1L;

	public GetCueStackEntryRequest(final CueStackEntryKey id) {
		super(id);
	}

	/**
	 * Also passes the given actors to the base class as response parties.
	 */
	public GetCueStackEntryRequest(final CueStackEntryKey id, final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, responseParties);
	}

}
