/*
 * Asks CueListActor to stop sending id list updates to the given actor.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseSubscriptionMessage;

public final class CueListUnsubscribeMessage extends BaseSubscriptionMessage
{
    private static final long serialVersionUID = 1L;

    public CueListUnsubscribeMessage( ActorRef actor )
    {
        super( actor );
    }
}
