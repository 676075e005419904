package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

/**
 * Represents a message to access the content of a cue as a model.
 *
 */
public final class GetCueContentModelRequest extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Carries only the cue id. The content comes back as a model in GetCueContentModelResponse.
     */
    public GetCueContentModelRequest(Integer cueId, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
    }

    public GetCueContentModelRequest(Integer cueId) {
        super(cueId);
    }
}
