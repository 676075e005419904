/*
 * Error message carrying a rejected cue number; unlike the id-based errors it extends the plain
 * base message and keeps the number in its own field.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class InvalidCueNumberMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed, so it may be null; both constructors store it without any check.
	 */
	private final Integer number;
	
	public InvalidCueNumberMessage(Integer number) {
		this.number = number;
	}
	
	public InvalidCueNumberMessage(Integer number, Collection<? extends ActorRef> parties) {
		super(parties);
		this.number = number;
	}

	public Integer getNumber() {
		return number;
	}
}
