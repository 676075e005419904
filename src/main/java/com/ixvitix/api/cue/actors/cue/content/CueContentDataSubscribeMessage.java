/*
 * Message asking to subscribe the given actor to data at one path of a cue's content.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.model.control.path.ControlPath;

public final class CueContentDataSubscribeMessage extends BaseCueContentMessage {

    private static final long serialVersionUID = 1L;

    private final ActorRef actor;
    
    public CueContentDataSubscribeMessage(Integer cueId, ControlPath path, ActorRef actor) {
        super(cueId, path);
        // The actor is mandatory; null throws IllegalArgumentException before anything is stored.
        if (actor == null) {
            throw new IllegalArgumentException("Null actor");
        }
        this.actor = actor;
    }

    public ActorRef getActor() {
        return actor;
    }

}
