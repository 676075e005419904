/*
 * Asks CueListActor to send the given actor the cue id list now and again after every change.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseSubscriptionMessage;

public final class CueListSubscribeMessage extends BaseSubscriptionMessage
{
    private static final long serialVersionUID = 1L;

    public CueListSubscribeMessage( ActorRef actor )
    {
        super( actor );
    }
}
