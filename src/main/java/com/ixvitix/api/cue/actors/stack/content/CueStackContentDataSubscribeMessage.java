/*
 * Pairs a cue stack entry key with the actor to subscribe for that entry, addressed to the content
 * actor.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyMessage;

/**
 * To {@link CueStackContentActor}
 */
public final class CueStackContentDataSubscribeMessage
	extends BaseCueStackEntryKeyMessage
{
	private static final long serialVersionUID = 1L;

	private final ActorRef actor;

	public CueStackContentDataSubscribeMessage( CueStackEntryKey key, ActorRef actor ) {
		super( key );
		// Checked before assignment, so getActor never returns null.
		if( actor == null )
			throw new IllegalArgumentException( "Null actor" );
		this.actor = actor;
	}

	public ActorRef getActor() {
		return this.actor;
	}
}
