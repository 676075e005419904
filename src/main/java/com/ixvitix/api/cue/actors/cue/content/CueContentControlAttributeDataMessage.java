/*
 * Message wrapping one piece of control attribute data for a cue. The path it reports is derived
 * from that data rather than stored separately.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.cue.immutable.CueControlAttributeData;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Collection;

public final class CueContentControlAttributeDataMessage extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    private final CueControlAttributeData<Serializable> data;

    public CueContentControlAttributeDataMessage(Integer cueId, CueControlAttributeData<Serializable> data, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
        this.data = saneData(data);
    }

    public CueContentControlAttributeDataMessage(Integer cueId, CueControlAttributeData<Serializable> data) {
        super(cueId);
        this.data = saneData(data);
    }

    /**
     * Null guard used by both constructors: null data throws IllegalArgumentException, and
     * anything else is kept as is, without copying.
     */
    public CueControlAttributeData<Serializable> saneData(CueControlAttributeData<Serializable> data) {
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        return data;
    }

    public CueControlAttributeData<Serializable> getData() {
        return data;
    }
    
    /**
     * Computed on each call from the data's own path through getSubpath(1), so it always matches
     * the carried data.
     */
    public ControlPath getPath() {
    	return data.getPath().getSubpath(1);
    }
}
