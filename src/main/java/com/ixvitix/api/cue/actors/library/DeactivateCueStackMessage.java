package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

/**
 * Message to deactivate current cue stack.
 *
 */
public final class DeactivateCueStackMessage extends BaseMessage implements FocusChangeMessage {

    /**
     * Carries no id. The library clears the active stack, and like other focus changes this waits
     * for the list subscriptions first.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of DeactivateCueStackMessage
     */
    public DeactivateCueStackMessage() {
    }
    
    /**
     * Create instance of DeactivateCueStackMessage
     * 
     * @param parties Parties mentioned in the message
     */
    public DeactivateCueStackMessage(Collection<? extends ActorRef> parties) {
        super(parties);
    }
}
