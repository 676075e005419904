/*
 * Base message tied to one cue by a non-null Integer id, exposed through CueIdMessage; getCueId is
 * final, so subclasses cannot change where the id comes from.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.util.Collection;

public class BaseCueIdMessage extends BaseMessage implements CueIdMessage {

	private static final long serialVersionUID = 1L;

	private final Integer cueId;

	protected BaseCueIdMessage(Integer cueId) {
		this.cueId = saneCueId(cueId);
	}

	protected BaseCueIdMessage(Integer cueId, Collection<? extends ActorRef> parties) {
		super(parties);

		this.cueId = saneCueId(cueId);
	}

	/**
	 * Null id throws IllegalArgumentException.
	 */
	private Integer saneCueId(Integer cueId) {
		if (cueId == null) {
			throw new IllegalArgumentException("Null id");
		}

		return cueId;
	}

	@Override
	public final Integer getCueId() {
		return cueId;
	}

}
