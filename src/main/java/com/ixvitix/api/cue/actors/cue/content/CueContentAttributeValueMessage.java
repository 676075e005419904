/*
 * Message carrying an array of serializable values for one path of a cue's content, guarded by
 * defensive copies.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public final class CueContentAttributeValueMessage extends BaseCueContentMessage {
    private static final long serialVersionUID = 1L;

    private final Serializable[] values;

    public CueContentAttributeValueMessage(Integer cueId, ControlPath path, Serializable[] values) {
        super(cueId, path);
        // Copying keeps later caller changes out of the message; a null array throws
        // NullPointerException here.
        this.values = Arrays.copyOf(values, values.length);
    }

    public CueContentAttributeValueMessage(Integer cueId, ControlPath path, Serializable[] values, Collection<? extends ActorRef> parties) {
        super(cueId, path, parties);
        this.values = Arrays.copyOf(values, values.length);
    }

    /**
     * Each call returns a new shallow copy: the array is not shared, but its elements are.
     */
    public Serializable[] getValues() {
        return Arrays.copyOf(this.values, this.values.length);
    }

}
