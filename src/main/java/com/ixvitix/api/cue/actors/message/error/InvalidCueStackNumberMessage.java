/*
 * Error message carrying a rejected cue stack number; it extends the plain base message and keeps
 * the number in its own field.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class InvalidCueStackNumberMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed, so it may be null; both constructors store it as given.
	 */
	private final Integer number;
	
	public InvalidCueStackNumberMessage(Integer number) {
		this.number = number;
	}
	
	public InvalidCueStackNumberMessage(Integer number, Collection<? extends ActorRef> parties) {
		super(parties);
		this.number = number;
	}

	public Integer getNumber() {
		return number;
	}
}
