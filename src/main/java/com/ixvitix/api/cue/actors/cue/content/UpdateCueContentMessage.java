/*
 * Message carrying a Control update for a cue's content together with an append flag.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.model.control.Control;

import java.util.Collection;

/**
 * Represents a message to update the content of a cue.
 *
 */
public final class UpdateCueContentMessage extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    private final Control update;
    private final boolean append;

    public UpdateCueContentMessage(Integer cueId, Control update, boolean append, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
        // Neither value is validated: update may be null and is stored without copying.
        this.update = update;
        this.append = append;
    }

    public UpdateCueContentMessage(Integer cueId, Control update, boolean append) {
        super(cueId);
        this.update = update;
        this.append = append;
    }

    public Control getUpdate() {
        return update;
    }

    /**
     * Only reports the flag; how append changes the update is decided by whoever handles this
     * message.
     */
    public boolean isAppend() {
        return append;
    }
}
