package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseSubscriptionMessage;

/**
 * Subscribe an actor to CueLibraryFocusMessages.
 *
 */
public final class CueLibraryFocusSubscribeMessage extends BaseSubscriptionMessage {

    /**
     * The library watches this actor, so it is dropped when it terminates. It receives the current
     * focus immediately.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of CueLibraryFocusSubscribeMessage
     *
     * @param actor Actor to subscribe
     */
    public CueLibraryFocusSubscribeMessage(ActorRef actor) {
        super(actor);
    }
}
