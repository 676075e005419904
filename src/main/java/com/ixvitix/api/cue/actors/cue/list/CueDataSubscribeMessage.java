/*
 * Asks CueListActor to register the given actor for one cue's data; for an unknown id, the error
 * goes to the sender, not to that actor.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

public final class CueDataSubscribeMessage extends BaseCueIdMessage
{
    private static final long serialVersionUID = 1L;

    private final ActorRef actor;

    public CueDataSubscribeMessage( Integer cueId, ActorRef actor )
    {
        super( cueId );

        // A null subscriber is refused when the message is built rather than later inside the
        // actor.
        if ( actor == null )
            throw new IllegalArgumentException( "Null actor" );

        this.actor = actor;
    }

    public ActorRef getActor()
    {
        return actor;
    }
}
