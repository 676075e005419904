/*
 * Cue-id message that also carries an ImmutableCueData snapshot; the parent validates the id
 * before the data is checked, so a null id is reported ahead of null data.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.immutable.ImmutableCueData;

import java.util.Collection;

public class BaseCueMessage extends BaseCueIdMessage {

	private static final long serialVersionUID = 1L;

	private final ImmutableCueData data;

	protected BaseCueMessage(Integer cueId, ImmutableCueData data) {
		super(cueId);

		this.data = saneData(data);
	}

	protected BaseCueMessage(Integer cueId, ImmutableCueData data, Collection<? extends ActorRef> parties) {
		super(cueId, parties);

		this.data = saneData(data);
	}

	/**
	 * Rejects null with IllegalArgumentException.
	 */
	private ImmutableCueData saneData(ImmutableCueData data) {
		if (data == null) {
			throw new IllegalArgumentException("Null data");
		}

		return data;
	}

	public ImmutableCueData getData() {
		return data;
	}

}
