/*
 * Base message holding a single int count next to the inherited parties list.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.util.Collection;

public class BaseCountMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Not validated, so zero or negative values are kept as given.
	 */
	private final int count;

	protected BaseCountMessage(int count) {
		this.count = count;
	}

	protected BaseCountMessage(int count, Collection<? extends ActorRef> parties) {
		super(parties);

		this.count = count;
	}

	public int getCount() {
		return count;
	}

}
