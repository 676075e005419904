/*
 * Asks to update one cue stack entry, carrying its key and the new immutable entry data, both held
 * by the base class.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyDataMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

import java.util.Collection;

public final class UpdateCueStackEntryRequest extends BaseCueStackEntryKeyDataMessage {

	private static final long serialVersionUID = 1L;

	public UpdateCueStackEntryRequest(final CueStackEntryKey id, final ImmutableCueStackEntryData data) {
		super(id, data);
	}

	/**
	 * Same as the two-argument form, plus the actors given to the base class as response parties.
	 */
	public UpdateCueStackEntryRequest(
			final CueStackEntryKey id,
			final ImmutableCueStackEntryData data,
			final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, data, responseParties);
	}
}
