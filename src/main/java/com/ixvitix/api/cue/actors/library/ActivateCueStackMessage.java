package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

/**
 * Message to activate a cue stack.
 *
 */
public final class ActivateCueStackMessage extends BaseCueStackIdMessage
        implements FocusChangeMessage {

    /**
     * As a FocusChangeMessage this waits in CueLibraryActor until the cue and cue stack lists are
     * subscribed. Only then does it change the active stack.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of ActivateCueStackMessage
     *
     * @param cueStackId Id of the cue stack to activate
     */
    public ActivateCueStackMessage(Integer cueStackId) {
        super(cueStackId);
    }

    /**
     * Create instance of ActivateCueStackMessage
     *
     * @param cueStackId Id of the cue stack to activate
     * @param parties Parties mentioned in the message
     */
    public ActivateCueStackMessage(Integer cueStackId, Collection<? extends ActorRef> parties) {
        super(cueStackId, parties);
    }
}
