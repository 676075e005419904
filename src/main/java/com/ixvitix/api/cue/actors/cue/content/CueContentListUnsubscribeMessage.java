/*
 * Message asking to drop the given actor's list subscription at one path of a cue's content.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.model.control.path.ControlPath;

public final class CueContentListUnsubscribeMessage extends BaseCueContentMessage {

    private static final long serialVersionUID = 1L;

    private final ActorRef actor;
    
    public CueContentListUnsubscribeMessage(Integer cueId, ControlPath path, ActorRef actor) {
        super(cueId, path);
        // Construction fails with IllegalArgumentException on a null actor, so the field is always
        // set.
        if (actor == null) {
            throw new IllegalArgumentException("Null actor");
        }
        this.actor = actor;
    }

    public ActorRef getActor() {
        return actor;
    }

}
