/*
 * Adds an ImmutableCueStackEntryData payload to the cue stack entry key message; the parent checks
 * the key first, then this class rejects null data, so both are present once built.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

import java.util.Collection;

public class BaseCueStackEntryKeyDataMessage extends BaseCueStackEntryKeyMessage {

	private static final long serialVersionUID = 1L;

	private final ImmutableCueStackEntryData data;

	protected BaseCueStackEntryKeyDataMessage(CueStackEntryKey key, ImmutableCueStackEntryData data) {
		super(key);

		this.data = saneData(data);
	}

	protected BaseCueStackEntryKeyDataMessage(CueStackEntryKey key, ImmutableCueStackEntryData data,
			Collection<? extends ActorRef> parties) {
		super(key, parties);

		this.data = saneData(data);
	}

	/**
	 * Null data throws IllegalArgumentException after the key has already been accepted by the
	 * parent constructor.
	 */
	private ImmutableCueStackEntryData saneData(ImmutableCueStackEntryData data) {
		if(data == null) {
			throw new IllegalArgumentException("Null data");
		}

		return data;
	}

	public ImmutableCueStackEntryData getData() {
		return data;
	}

}
