package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Message to indicate UI should highlight a cue.
 * 
 */
public class SelectCueMessage extends BaseCueIdMessage {

    /**
     * Not a focus change. The library forwards it unchanged to every focus subscriber, without
     * touching focus or waiting for subscription.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of SelectCueMessage
     * 
     * @param cueId Id of the cue to highlight
     */
    public SelectCueMessage(Integer cueId) {
        super(cueId);
    }

    /**
     * Create instance of SelectCueMessage
     * 
     * @param cueId Id of the cue to highlight
     * @param parties Parties mentioned in the message
     */
    public SelectCueMessage(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }
}
