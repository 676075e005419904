/*
 * Base message tied to one cue stack by a non-null Integer id, exposed through CueStackIdMessage;
 * the getter is final, so subclasses cannot derive the id differently.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.util.Collection;

public class BaseCueStackIdMessage extends BaseMessage
		implements CueStackIdMessage {

	private static final long serialVersionUID = 1L;

	private final Integer cueStackId;

	protected BaseCueStackIdMessage(Integer cueStackId) {
		this.cueStackId = saneCueStackId(cueStackId);
	}

	protected BaseCueStackIdMessage(Integer cueStackId, Collection<? extends ActorRef> parties) {
		super(parties);

		this.cueStackId = saneCueStackId(cueStackId);
	}

	/**
	 * Null id throws IllegalArgumentException.
	 */
	private Integer saneCueStackId(Integer cueStackId) {
		if (cueStackId == null) {
			throw new IllegalArgumentException("Null id");
		}

		return cueStackId;
	}

	@Override
	public final Integer getCueStackId() {
		return cueStackId;
	}

}
