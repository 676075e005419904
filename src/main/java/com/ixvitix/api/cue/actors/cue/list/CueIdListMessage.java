/*
 * Snapshot of the known cue ids sent to list subscribers, together with the repository failure
 * that emptied the list; the failure is null when loading succeeded.
 */
package com.ixvitix.api.cue.actors.cue.list;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CueIdListMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Set<Integer> cueIds;
    private final Throwable repositoryFailure;

    public CueIdListMessage( Collection<? extends Integer> cueIds )
    {
        this( cueIds, null );
    }

    public CueIdListMessage( Collection<? extends Integer> cueIds, Throwable repositoryFailure )
    {
        // Copying into a LinkedHashSet keeps the caller's order, drops duplicate ids and cuts the
        // message off from later changes to the source collection, such as the actor's live key
        // set.
        this.cueIds = Collections.unmodifiableSet( new LinkedHashSet<Integer>( cueIds ) );
        this.repositoryFailure = repositoryFailure;
    }

    public Set<Integer> getCueIds()
    {
        return cueIds;
    }

    public Throwable getRepositoryFailure()
    {
        return repositoryFailure;
    }
}
