/*
 * Asks the stack list actor to translate a stack id to its number, or a number to its id. Both
 * constructors run the same check, so exactly one of the two values is non-null; the actor uses
 * that value to choose which lookup to perform.
 */
package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

/**
 * Requests the CueStackListActor to map from cue stack id to stack number or vice versa.
 * One of cueStackId and number has to be non-null.
 */
public final class CueStackNumberMappingRequest
        extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final Integer cueStackId;

    private final Integer number;

    public CueStackNumberMappingRequest(final Integer cueStackId, final Integer number) {
        sane(cueStackId, number);
        this.cueStackId = cueStackId;
        this.number = number;
    }

    /**
     * Same as the other constructor, but also passes the parties on to the base message.
     */
    public CueStackNumberMappingRequest(
            final Integer cueStackId, final Integer number, final Collection<? extends ActorRef> parties) {
        super(parties);
        sane(cueStackId, number);
        this.cueStackId = cueStackId;
        this.number = number;
    }

    /**
     * Example: (5, null) and (null, 3) pass, while (null, null) and (5, 3) throw
     * IllegalArgumentException.
     */
    private void sane(final Integer cueStackId, final Integer number) {
        if (cueStackId == null && number == null) {
            throw new IllegalArgumentException("Either id or number must be non-null");
        }
        if (cueStackId != null && number != null) {
            throw new IllegalArgumentException("Both id or number cannot be non-null");
        }
    }

    public Integer getCueStackId() {
        return cueStackId;
    }

    public Integer getNumber() {
        return number;
    }
}
