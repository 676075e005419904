package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseSubscriptionMessage;

/**
 * Requests that the recipient actor be notified when the cue stack list is updated.
 */
public final class CueStackListSubscribeMessage
        extends BaseSubscriptionMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The list actor watches this actor and replies at once with the current ids.
     */
    public CueStackListSubscribeMessage(final ActorRef actor) {
        super(actor);
    }

}
