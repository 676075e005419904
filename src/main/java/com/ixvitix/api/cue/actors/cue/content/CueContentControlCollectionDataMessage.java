/*
 * Message wrapping control collection data for a cue, with a path derived from that data instead
 * of stored. The base class holds the cue id and optional parties.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.model.control.immutable.ControlCollectionData;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Collection;

public final class CueContentControlCollectionDataMessage extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    private final ControlCollectionData data;

    public CueContentControlCollectionDataMessage(Integer cueId, ControlCollectionData data, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
        this.data = saneData(data);
    }

    public CueContentControlCollectionDataMessage(Integer cueId, ControlCollectionData data) {
        super(cueId);
        this.data = saneData(data);
    }

    /**
     * Both constructors pass through this guard, so data is never null; null throws
     * IllegalArgumentException.
     */
    public ControlCollectionData saneData(ControlCollectionData data) {
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        return data;
    }

    public ControlCollectionData getData() {
        return data;
    }
    
    /**
     * Recomputed on each call from data.getPath() through getSubpath(1); nothing is cached.
     */
    public ControlPath getPath() {
    	return data.getPath().getSubpath(1);
    }
}
