/*
 * Asks CueListActor to remove the given actor from one cue's data subscribers; a null actor is
 * refused when the message is built.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

public final class CueDataUnsubscribeMessage extends BaseCueIdMessage
{
    private static final long serialVersionUID = 1L;

    private final ActorRef actor;

    public CueDataUnsubscribeMessage( Integer cueId, ActorRef actor )
    {
        super( cueId );

        if ( actor == null )
            throw new IllegalArgumentException( "Null actor" );

        this.actor = actor;
    }

    public ActorRef getActor()
    {
        return actor;
    }
}
