package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseSubscriptionMessage;

/**
 * Revokes a previously requested subscription for the recipient actor.
 */
public final class CueStackListUnsubscribeMessage
        extends BaseSubscriptionMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Removes the actor from list updates only; its data subscriptions for single stacks stay in
     * place.
     */
    public CueStackListUnsubscribeMessage(final ActorRef actor) {
        super(actor);
    }

}
