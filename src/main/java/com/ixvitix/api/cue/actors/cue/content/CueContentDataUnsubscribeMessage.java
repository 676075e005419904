/*
 * Message asking to remove the given actor's data subscription at one path of a cue's content.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.model.control.path.ControlPath;

public final class CueContentDataUnsubscribeMessage extends BaseCueContentMessage {

    private static final long serialVersionUID = 1L;

    private final ActorRef actor;
    
    public CueContentDataUnsubscribeMessage(Integer cueId, ControlPath path, ActorRef actor) {
        super(cueId, path);
        // A null actor is refused with IllegalArgumentException, so getActor never returns null.
        if (actor == null) {
            throw new IllegalArgumentException("Null actor");
        }
        this.actor = actor;
    }

    public ActorRef getActor() {
        return actor;
    }

}
