/*
 * Immutable message carrying a new trigger type for the cue stack entry named by its key,
 * optionally with a collection of actor references passed to the base class; both constructors
 * reject a null type before the message exists.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyMessage;

import java.util.Collection;

public final class UpdateCseTriggerTypeMessage extends BaseCueStackEntryKeyMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Set only through saneType, so it is never null once construction finishes.
     */
    private final CueTriggerType triggerType;

    public UpdateCseTriggerTypeMessage(final CueStackEntryKey key,
                                       final CueTriggerType triggerType) {
        super(key);
        this.triggerType = saneType(triggerType);
    }

    public UpdateCseTriggerTypeMessage(final CueStackEntryKey key,
                                       final CueTriggerType triggerType,
                                       final Collection<? extends ActorRef>
                                               parties) {
        super(key, parties);
        this.triggerType = saneType(triggerType);
    }

    /**
     * Returns the argument unchanged or throws IllegalArgumentException on null, so a bad value
     * fails at construction rather than when it is later read.
     */
    private CueTriggerType saneType(final CueTriggerType type) {
        if (type == null) {
            throw new IllegalArgumentException("Null type");
        } else {
            return type;
        }
    }

    /**
     * Never returns null, because of the check in both constructors.
     */
    public CueTriggerType getTriggerType() {
        return triggerType;
    }

}
