/*
 * Message wrapping control data for a cue; its path is derived from the wrapped data.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.model.control.immutable.ControlData;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Collection;

public final class CueContentControlDataMessage extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;

    private final ControlData data;

    public CueContentControlDataMessage(Integer cueId, ControlData data, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
        this.data = saneData(data);
    }

    public CueContentControlDataMessage(Integer cueId, ControlData data) {
        super(cueId);
        this.data = saneData(data);
    }

    /**
     * Rejects null with IllegalArgumentException. Both constructors call it, so getData and
     * getPath never see null data.
     */
    public ControlData saneData(ControlData data) {
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        return data;
    }

    public ControlData getData() {
        return data;
    }
    
    /**
     * Each call derives the path through getSubpath(1) on the data's path rather than storing it.
     */
    public ControlPath getPath() {
    	return data.getPath().getSubpath(1);
    }
}
