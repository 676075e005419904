package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Message that indicates a cue node actor is ready.
 * 
 */
public class CueNodeActorReady extends BaseCueIdMessage  {

    /**
     * Carries only the cue id and optional parties from the base class. It is not a
     * FocusChangeMessage, so the library never stashes it.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Create instance of CueNodeActorReady
     * 
     * @param cueId Id of the cue that is ready
     */
    public CueNodeActorReady(Integer cueId) {
        super(cueId);
    }
    
    /**
     * Create instance of CueNodeActorReady
     * 
     * @param cueId Id of the cue that is ready
     * @param parties Parties mentioned in the message
     */
    public CueNodeActorReady(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }
}
