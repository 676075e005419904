package com.ixvitix.api.cue.actors.stack.list;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

/**
 * Delivers or announces an updated data state of a cue stack.
 */
public final class CueStackDataMessage
        extends BaseCueStackMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Stack id and data go to the base class; this class adds no state of its own.
     */
    public CueStackDataMessage(final Integer cueStackId, final ImmutableCueStackData data) {
        super(cueStackId, data);
    }

}
