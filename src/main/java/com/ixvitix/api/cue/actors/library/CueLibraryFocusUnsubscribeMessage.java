package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseSubscriptionMessage;

/**
 * Unsubscribe an actor from CueLibraryFocusMessages.
 *
 */
public final class CueLibraryFocusUnsubscribeMessage extends BaseSubscriptionMessage {

    /**
     * Removing an actor that is not subscribed has no effect. The library keeps watching it until
     * it terminates.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of CueLibraryFocusUnsubscribeMessage
     *
     * @param actor Actor to unsubscribe
     */
    public CueLibraryFocusUnsubscribeMessage(ActorRef actor) {
        super(actor);
    }
}
