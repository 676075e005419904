package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

/**
 * Message to deactivate current cue.
 * 
 */
public class DeactivateCueMessage extends BaseMessage implements FocusChangeMessage {

    /**
     * Carries no id. The library clears the active cue, and like other focus changes this waits
     * until list subscription completes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of DeactivateCueMessage
     */
    public DeactivateCueMessage() {
    }
    
    /**
     * Create instance of DeactivateCueMessage
     * 
     * @param parties Parties mentioned in the message
     */
    public DeactivateCueMessage(Collection<? extends ActorRef> parties) {
        super(parties);
    }
}
