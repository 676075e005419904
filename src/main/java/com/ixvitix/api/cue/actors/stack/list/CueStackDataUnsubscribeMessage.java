package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

/**
 * Revokes a previously requested data subscription of a specific cue stack for the recipient actor.
 */
public final class CueStackDataUnsubscribeMessage
        extends BaseCueStackIdMessage {

    private static final long serialVersionUID = 1L;

    private final ActorRef actor;

    public CueStackDataUnsubscribeMessage(final Integer cueStackId, final ActorRef actor) {
        super(cueStackId);
        // Rejected here so an unsubscribe always names an actor to remove from that stack id's
        // subscribers.
        if (actor == null) {
            throw new IllegalArgumentException("Null actor");
        }
        this.actor = actor;
    }

    public ActorRef getActor() {
        return actor;
    }
}
