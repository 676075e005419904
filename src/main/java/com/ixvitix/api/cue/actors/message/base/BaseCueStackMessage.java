/*
 * Cue stack id message that also carries an ImmutableCueStackData snapshot; the parent's id check
 * runs before the data check, so a null id is reported ahead of null data.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.Collection;

public class BaseCueStackMessage extends BaseCueStackIdMessage {

	private static final long serialVersionUID = 1L;

	private final ImmutableCueStackData data;

	protected BaseCueStackMessage(Integer cueStackId, ImmutableCueStackData data) {
		super(cueStackId);

		this.data = saneData(data);
	}

	protected BaseCueStackMessage(Integer cueStackId, ImmutableCueStackData data, Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);

		this.data = saneData(data);
	}

	/**
	 * Rejects null with IllegalArgumentException.
	 */
	private ImmutableCueStackData saneData(ImmutableCueStackData data) {
		if (data == null) {
			throw new IllegalArgumentException("Null data");
		}

		return data;
	}

	public ImmutableCueStackData getData() {
		return data;
	}

}
