/*
 * Wraps a Throwable raised by repository work so it can travel as a message; the throwable is
 * stored as given, null included, and returned by a final getter that subclasses cannot change.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class RepositoryFailureMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;

	private final Throwable cause;
	
	public RepositoryFailureMessage(Throwable cause) {
		this.cause = cause;
	}
	
	public RepositoryFailureMessage(Throwable cause, Collection<? extends ActorRef> parties) {
		super(parties);
		this.cause = cause;
	}

	public final Throwable getCause() {
		return cause;
	}
	
}
