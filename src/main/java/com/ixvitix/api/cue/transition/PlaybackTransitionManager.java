/*
 * The contract for finding playback transitions by key, optionally replacing expired ones, and for
 * subscribing to the replacement signal.
 */
package com.ixvitix.api.cue.transition;

import java.beans.PropertyChangeListener;

public interface PlaybackTransitionManager {

    public static final String SIGNAL_TRANSITION_REPLACED = "transitionReplaces";

    public PlaybackTransition findTransition(PlaybackTransitionKey key, boolean useHeuristicForExpiry);

    public void addPropertyChangeListener(PropertyChangeListener aListener);

    public void removePropertyChangeListener(PropertyChangeListener aListener);

}
