package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

/**
 * Requests that the recipient actor be notified when the data state of a specific cue stack is
 * updated.
 */
public final class CueStackDataSubscribeMessage
        extends BaseCueStackIdMessage {

    private static final long serialVersionUID = 1L;

    private final ActorRef actor;

    public CueStackDataSubscribeMessage(final Integer cueStackId, final ActorRef actor) {
        super(cueStackId);
        // A null actor is rejected here, so getActor never returns null and the list actor can
        // watch it directly.
        if (actor == null) {
            throw new IllegalArgumentException("Null actor");
        }
        this.actor = actor;
    }

    public ActorRef getActor() {
        return actor;
    }
}
