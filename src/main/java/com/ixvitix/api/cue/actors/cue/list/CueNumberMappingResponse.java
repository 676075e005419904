/*
 * Answer to CueNumberMappingRequest that pairs a cue id with its number; both values are required,
 * and a null one throws IllegalArgumentException in either constructor.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class CueNumberMappingResponse extends BaseMessage
{
    private static final long serialVersionUID = 1L;

    private final Integer cueId;
    private final Integer number;

    public CueNumberMappingResponse( Integer cueId, Integer number )
    {
        this.cueId = saneId( cueId );
        this.number = saneNumber( number );
    }

    /**
     * Runs the same checks as the short constructor, after the parties collection is handed to
     * BaseMessage.
     */
    public CueNumberMappingResponse( Integer cueId,
            Integer number,
            Collection<? extends ActorRef> parties )
    {
        super( parties );

        this.cueId = saneId( cueId );
        this.number = saneNumber( number );
    }

    /**
     * Each check returns its argument, so the constructors can validate and assign the final
     * fields in one step.
     */
    private Integer saneId( Integer id )
    {
        if ( id == null )
        {
            throw new IllegalArgumentException( "Null id" );
        }

        return id;
    }

    private Integer saneNumber( Integer number )
    {
        if ( number == null )
        {
            throw new IllegalArgumentException( "Null number" );
        }

        return number;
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
