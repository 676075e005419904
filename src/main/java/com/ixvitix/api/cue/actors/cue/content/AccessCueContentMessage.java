package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Represents a message to access the content of a cue.
 * 
 * Returns a CueContentActor that must be requested to return results.
 * 
 *
 */
public final class AccessCueContentMessage extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Carries only the cue id; CueContentAccessActor answers it by sending the content actor for
     * that cue back to the sender.
     */
    public AccessCueContentMessage(Integer cueId) {
        super(cueId);
    }

    public AccessCueContentMessage(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }
}
