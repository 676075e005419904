/*
 * Carries cue ids and a timecode to append to the cue stack whose id goes to the superclass. The
 * ids are copied at construction, so later changes to the caller's collection do not reach the
 * message.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;
import com.ixvitix.api.timecode.Timecode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class AppendToCueStackMessage
    extends BaseCueStackIdMessage
{
    private static final long serialVersionUID = 1L;

    private final List<Integer> cueIds;
    private final Timecode timecode;

    public AppendToCueStackMessage(
		Integer cueStackId,
        Collection<Integer> cueIds,
        Timecode timecode
	) {
        super( cueStackId );
        this.cueIds = wrap( cueIds );
        this.timecode = timecode;
    }

	public AppendToCueStackMessage(
		Integer cueStackId,
		Collection<Integer> cueIds,
		Timecode timecode,
		Collection<? extends ActorRef> parties
	) {
		super( cueStackId, parties );
		this.cueIds = wrap( cueIds );
		this.timecode = timecode;
	}

    /**
     * Copies into a new ArrayList before wrapping it read-only, so getCueIds cannot alter the
     * message. Order and duplicates are kept as given, and a null collection throws
     * NullPointerException.
     */
    private List<Integer> wrap( Collection<Integer> cueIds ) {
        return Collections.unmodifiableList( new ArrayList<Integer>( cueIds ) );
    }

    public List<Integer> getCueIds() {
        return cueIds;
    }

    public Timecode getTimecode() {
        return timecode;
    }
}
