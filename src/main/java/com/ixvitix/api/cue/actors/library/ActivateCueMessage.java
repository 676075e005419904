package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Message to activate a cue.
 * 
 */
public class ActivateCueMessage extends BaseCueIdMessage implements FocusChangeMessage {

    /**
     * As a FocusChangeMessage this is stashed by CueLibraryActor until both list subscriptions are
     * confirmed. Only then does it set the active cue.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of ActivateCueMessage
     * 
     * @param cueId Id of the cue to activate
     */
    public ActivateCueMessage(Integer cueId) {
        super(cueId);
    }

    /**
     * Create instance of ActivateCueMessage
     * 
     * @param cueId Id of the cue to activate
     * @param parties Parties mentioned in the message
     */
    public ActivateCueMessage(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }
}
