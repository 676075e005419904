/*
 * A transition bound to a fixed, non-null key, which both constructors check before returning. The
 * second constructor also seeds state, durations and the last timestamp through the parent.
 */
package com.ixvitix.api.cue.transition;

import com.ixvitix.api.model.control.transition.TransitionImpl;
import com.ixvitix.api.model.control.transition.TransitionState;

public class PlaybackTransitionImpl extends TransitionImpl implements PlaybackTransition {

    private static final long serialVersionUID = 1L;

    private final PlaybackTransitionKey key;

    public PlaybackTransitionImpl(PlaybackTransitionKey key) {
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        }
        this.key = key;
    }

    public PlaybackTransitionImpl(PlaybackTransitionKey key, TransitionState state, long duration, long fullOpenTime,
            long fadeTime, long lastTimeStamp) {
        super(state, duration, fullOpenTime, fadeTime, lastTimeStamp);
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        }
        this.key = key;
    }

    @Override
    public PlaybackTransitionKey getPlaybackTransitionKey() {
        return key;
    }

    @Override
    public void setState(TransitionState state) {
        // Non-null states that fail isAllowedForPlayback are rejected before the parent sees them,
        // so a playback transition never holds such a state through this setter; null is passed
        // through unchanged.
        if (state != null && !state.isAllowedForPlayback()) {
            throw new IllegalArgumentException("State " + state + " not allowed for a playback");
        }
        super.setState(state);
    }

}
