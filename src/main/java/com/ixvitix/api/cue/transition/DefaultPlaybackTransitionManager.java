/*
 * Hands out one playback transition per key, creating it on first lookup and keeping it for later
 * lookups. Transitions sit in a two-level map, first by the key's playback index, then by the full
 * key; entries are only added or overwritten, never removed. Every lookup must run on the Swing
 * event dispatch thread, which lets the plain HashMaps be shared without locking. When a lookup
 * replaces an expired transition, listeners receive SIGNAL_TRANSITION_REPLACED with the old and
 * new objects.
 */
package com.ixvitix.api.cue.transition;

import com.ixvitix.api.model.control.transition.TransitionState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class DefaultPlaybackTransitionManager implements PlaybackTransitionManager {

    private static final int EXPIRY_THRESHOLD_SINCE_LAST_UPDATE_MS = 100;

    private final Map<Integer, Map<PlaybackTransitionKey, PlaybackTransition>> transitionMap = new HashMap<>();

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public DefaultPlaybackTransitionManager() {
    }

    @Override
    public PlaybackTransition findTransition(PlaybackTransitionKey key, boolean useHeuristicForExpiry) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Method must be accessed on EDT");
        }
        int playbackIndex = key.getPlaybackIndex();
        Map<PlaybackTransitionKey, PlaybackTransition> playbackMap = transitionMap.get(playbackIndex);
        if (playbackMap == null) {
            playbackMap = new HashMap<>();
            transitionMap.put(playbackIndex, playbackMap);
        }
        PlaybackTransition oldTransition = null;
        PlaybackTransition transition = playbackMap.get(key);
        if (transition != null && useHeuristicForExpiry && TransitionState.isTransitionDone(transition.getState())) {
            long now = System.nanoTime();
            long ageNs = now - transition.getLastUpdateTimestamp();
            // The threshold is 100 ms, i.e. 100,000,000 ns: a done transition last updated 150 ms
            // ago is replaced, one updated 50 ms ago is returned unchanged. The age is only
            // meaningful if the last-update timestamp comes from System.nanoTime.
            if (ageNs > TimeUnit.MILLISECONDS.toNanos(EXPIRY_THRESHOLD_SINCE_LAST_UPDATE_MS)) {
                oldTransition = transition;
                transition = null;
            }
        }
        if (transition == null) {
            transition = new PlaybackTransitionImpl(key);
            playbackMap.put(key, transition);
            if (oldTransition != null) {
                pcs.firePropertyChange(SIGNAL_TRANSITION_REPLACED, oldTransition, transition);
            }
        }
        return transition;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener aListener) {
        pcs.addPropertyChangeListener(aListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener aListener) {
        pcs.removePropertyChangeListener(aListener);
    }

}
