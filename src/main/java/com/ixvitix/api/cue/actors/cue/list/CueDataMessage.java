/*
 * Message that carries one cue's id and its immutable data; CueListActor sends it to that cue's
 * data subscribers when they subscribe and after a refresh or an update.
 */
package com.ixvitix.api.cue.actors.cue.list;

import com.ixvitix.api.cue.actors.message.base.BaseCueMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;

public final class CueDataMessage extends BaseCueMessage
{
    private static final long serialVersionUID = 1L;

    public CueDataMessage( Integer cueId, ImmutableCueData data )
    {
        super( cueId, data );
    }
}
