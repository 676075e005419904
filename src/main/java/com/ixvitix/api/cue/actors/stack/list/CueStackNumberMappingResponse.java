/*
 * Carries a resolved pair of stack id and stack number. Both constructors reject a null id or
 * number, so a receiver always gets both values.
 */
package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

/**
 * Carries the result from a cue stack number mapping.
 */
public final class CueStackNumberMappingResponse
        extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final Integer cueStackId;

    private final Integer number;

    public CueStackNumberMappingResponse(final Integer cueStackId, final Integer number) {
        this.cueStackId = saneId(cueStackId);
        this.number = saneNumber(number);
    }

    /**
     * Same as the other constructor, but also passes the parties on to the base message.
     */
    public CueStackNumberMappingResponse(
            final Integer cueStackId, final Integer number, final Collection<? extends ActorRef> parties) {
        super(parties);
        this.cueStackId = saneId(cueStackId);
        this.number = saneNumber(number);
    }

    /**
     * Throws for a null id and otherwise returns the value unchanged, so the check can run inline
     * in a field assignment.
     */
    private Integer saneId(final Integer id) {
        if (id == null) {
            throw new IllegalArgumentException("Null id");
        }
        return id;
    }

    private Integer saneNumber(final Integer number) {
        if (number == null) {
            throw new IllegalArgumentException("Null number");
        }
        return number;
    }

    public Integer getCueStackId() {
        return cueStackId;
    }

    public Integer getNumber() {
        return number;
    }
}
