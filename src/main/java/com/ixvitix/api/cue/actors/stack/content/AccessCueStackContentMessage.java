package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

/**
 * Tells {@link CueStackContentAccessActor} to retrieve a {@link CueStackContentActor}
 * for the given cue stack
 */
public final class AccessCueStackContentMessage 
	extends BaseCueStackIdMessage
{
    private static final long serialVersionUID = 1L;

    public AccessCueStackContentMessage( Integer cueStackId ) {
        super( cueStackId );
    }

    public AccessCueStackContentMessage(
        Integer cueStackId,
        Collection<? extends ActorRef> parties
    ) {
        super( cueStackId, parties );
    }
}
