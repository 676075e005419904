/*
 * Reports an updated cue stack entry with the same shape as the update request: key and data in
 * the base class, optional response parties, nothing added here.
 */
package com.ixvitix.api.cue.actors.message.stack;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyDataMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

import java.util.Collection;

public final class UpdateCueStackEntryResponse extends BaseCueStackEntryKeyDataMessage {

	private static final long serialVersionUID = 1L;

	public UpdateCueStackEntryResponse(final CueStackEntryKey id, final ImmutableCueStackEntryData data) {
		super(id, data);
	}

	
	/**
	 * Used when the reply must also carry the response parties handed to the base class.
	 */
	public UpdateCueStackEntryResponse(
			final CueStackEntryKey id,
			final ImmutableCueStackEntryData data,
			final Collection<? extends akka.actor.ActorRef> responseParties) {
		super(id, data, responseParties);
	}

}
