/*
 * Lookup request for CueListActor that gives either a cue id or a cue number and asks for the
 * other; the reply is a CueNumberMappingResponse or an invalid id or invalid number message.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class CueNumberMappingRequest extends BaseMessage
{
    private static final long serialVersionUID = 1L;

    private final Integer cueId;
    private final Integer number;

    public CueNumberMappingRequest( Integer cueId, Integer number )
    {
        sane( cueId, number );

        this.cueId = cueId;
        this.number = number;
    }

    public CueNumberMappingRequest( Integer cueId,
            Integer number,
            Collection<? extends ActorRef> parties )
    {
        super( parties );

        sane( cueId, number );

        this.cueId = cueId;
        this.number = number;
    }

    /**
     * Requires exactly one of the two values: both null or both non-null throws
     * IllegalArgumentException, so the actor's id-first check never has to choose between them.
     */
    private void sane( Integer cueId, Integer number )
    {
        if ( cueId == null && number == null )
        {
            throw new IllegalArgumentException( "Either id or number must be non-null" );
        }
        if ( cueId != null && number != null )
        {
            throw new IllegalArgumentException( "Both id or number cannot be non-null" );
        }
    }

    public Integer getCueId()
    {
        return cueId;
    }

    public Integer getNumber()
    {
        return number;
    }
}
