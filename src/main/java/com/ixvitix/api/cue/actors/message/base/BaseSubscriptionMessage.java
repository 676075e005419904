/*
 * Serializable message naming one non-null ActorRef; it stands apart from BaseMessage and has no
 * parties list.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.io.Serializable;

public class BaseSubscriptionMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ActorRef actor;

	protected BaseSubscriptionMessage(ActorRef actor) {
		if (actor == null) {
			throw new IllegalArgumentException("Null actor");
		}

		this.actor = actor;
	}

	public ActorRef getActor() {
		return actor;
	}

}
