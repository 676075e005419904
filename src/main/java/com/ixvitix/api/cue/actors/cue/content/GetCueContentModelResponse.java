/*
 * Reply pairing a cue id with a CueControlTree model for that cue, plus optional parties from the
 * base class.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.cue.control.CueControlTree;

import java.util.Collection;

/**
 * Represents a message carrying the content of a cue as a model.
 *
 */
public final class GetCueContentModelResponse extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    private final CueControlTree model;

    public GetCueContentModelResponse(Integer cueId, CueControlTree model, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
        // The model is stored without a null check or a copy, so getModel may return null.
        this.model = model;
    }

    public GetCueContentModelResponse(Integer cueId, CueControlTree model) {
        super(cueId);
        this.model = model;
    }

    public CueControlTree getModel() {
        return model;
    }
}
