/*
 * Pairs a cue stack id with the actor to unsubscribe from that stack's entry list. A null actor is
 * rejected with IllegalArgumentException at construction.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

/**
 * To {@link CueStackContentActor}
 */
public final class CueStackContentListUnsubscribeMessage
	extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;

	private final ActorRef actor;

	public CueStackContentListUnsubscribeMessage( Integer cueStackId, ActorRef actor ) {
		super( cueStackId );
		if( actor == null )
			throw new IllegalArgumentException( "Null actor" );
		this.actor = actor;
	}

	public ActorRef getActor() {
		return this.actor;
	}
}
