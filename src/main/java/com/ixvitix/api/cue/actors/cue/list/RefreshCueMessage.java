package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Message to refresh a cue from repository.
 *
 */
public final class RefreshCueMessage extends BaseCueIdMessage {

    /**
     * Final, so a handler matching this type with instanceof only ever sees this exact message.
     * The cue id and parties are kept by the base class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create instance of RefreshCueMessage
     *
     * @param cueId Id of the cue to refresh
     */
    public RefreshCueMessage(Integer cueId) {
        super(cueId);
    }

    /**
     * Create instance of RefreshCueMessage
     *
     * @param cueId Id of the cue to refresh
     * @param parties Parties mentioned in the message
     */
    public RefreshCueMessage(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }
}
