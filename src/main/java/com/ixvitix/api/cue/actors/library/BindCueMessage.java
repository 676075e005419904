package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Message to bind a cue.
 * 
 */
public class BindCueMessage extends BaseCueIdMessage implements FocusChangeMessage {

    /**
     * As a FocusChangeMessage this is held back until the library has subscribed to both lists.
     * Only then is the bound cue changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of BindCueMessage
     * 
     * @param cueId Id of the cue to bind
     */
    public BindCueMessage(Integer cueId) {
        super(cueId);
    }

    /**
     * Create instance of BindCueMessage
     * 
     * @param cueId Id of the cue to bind
     * @param parties Parties mentioned in the message
     */
    public BindCueMessage(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }
}
