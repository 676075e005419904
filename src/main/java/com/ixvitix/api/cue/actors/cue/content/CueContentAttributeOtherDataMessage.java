/*
 * Immutable message carrying timing and a transition type id for one path of a cue's content. The
 * base class keeps the cue id, the path and the optional parties.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueControlAttributeTiming;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Collection;

public final class CueContentAttributeOtherDataMessage extends BaseCueContentMessage {
    private static final long serialVersionUID = 1L;

    private final ImmutableCueControlAttributeTiming timing;
    private final Integer transitionTypeId;

    public CueContentAttributeOtherDataMessage(Integer cueId, ControlPath path, ImmutableCueControlAttributeTiming timing, Integer transitionTypeId) {
        super(cueId, path);
        // Timing is required in both constructors, while transitionTypeId is stored as given and
        // may be null.
        this.timing = saneTiming(timing);
        this.transitionTypeId = transitionTypeId;
    }

    public CueContentAttributeOtherDataMessage(Integer cueId, ControlPath path, ImmutableCueControlAttributeTiming timing, Integer transitionTypeId, Collection<? extends ActorRef> parties) {
        super(cueId, path, parties);
        this.timing = saneTiming(timing);
        this.transitionTypeId = transitionTypeId;
    }

    /**
     * Throws IllegalArgumentException on null, so a message can never exist without timing.
     * Otherwise it returns the argument unchanged, so the timing object is shared, not copied.
     */
    private ImmutableCueControlAttributeTiming saneTiming(ImmutableCueControlAttributeTiming timing) {
        if (timing == null) {
            throw new IllegalArgumentException("Null timing");
        }
        return timing;
    }

    public ImmutableCueControlAttributeTiming getTiming() {
        return timing;
    }

    public Integer getTransitionTypeId() {
        return transitionTypeId;
    }

}
