package com.ixvitix.api.cue.actors.library;

import java.io.Serializable;

/**
 * Message to transport a cue library focus.
 * 
 */
public final class CueLibraryFocusMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * An immutable snapshot, so one message can go to many subscribers without later library
     * changes showing through. Null is not rejected.
     */
    private final ImmutableCueLibraryFocus focus;

    /**
     * Create instance of CueLibraryFocusMessage
     * 
     * @param focus Focus entity
     */
    public CueLibraryFocusMessage(ImmutableCueLibraryFocus focus) {
        this.focus = focus;
    }

    /**
     * Returns focus entity.
     * 
     * @return focus Focus entity
     */
    public ImmutableCueLibraryFocus getFocus() {
        return focus;
    }
}
