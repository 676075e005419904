package com.ixvitix.api.cue.actors.library;

import java.io.Serializable;

/**
 * A cue library focus. Used to send messages between actors.
 * 
 */
public interface CueLibraryFocus extends Serializable {

    /**
     * Return currently active cue id.
     *
     * @return Active cue id, may be null if there is no active cue
     */
    Integer getActiveCueId();

    /**
     * Return currently active cue stack id.
     * 
     * @return Active cue stack id, may be null if there is no active cue stack
     */
    Integer getActiveCueStackId();

    /**
     * Return currently bound cue id.
     * 
     * @return Bound cue id, may be null if there is no bound cue
     */
    Integer getBoundCueId();
}
