package com.ixvitix.api.cue.actors.stack.list;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

/**
 * Requests an initial delivery of a cue stack data state. Use if you simply need to get the state
 * once. Otherwise, subscribing will deliver the data along with request for updates. This is normally
 * more expensive but will suffice for one-time type of operations.
 */
public final class CueStackListGetMessage
        extends BaseCueStackIdMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Answered once with a CueStackDataMessage, or with InvalidCueStackIdMessage when the id is
     * not cached. No subscription is created.
     */
    public CueStackListGetMessage(final Integer cueStackId) {
        super(cueStackId);
    }

}
