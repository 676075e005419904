/*
 * Checks that the playback transition manager gives out one transition per key on the Swing event
 * thread and keeps it while it fades. It also checks that, once a transition is done and has aged,
 * asking with the replace flag set swaps in a fresh transition and announces the swap as a single
 * property change.
 */
package com.ixvitix.api.cue.transition;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.model.control.transition.TransitionState;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DefaultPlaybackTransitionManagerTest {

    @Test
    void findsAndReplacesExpiredTransitionsOnTheEventThread() throws Exception {
        final DefaultPlaybackTransitionManager manager = new DefaultPlaybackTransitionManager();
        final PlaybackTransitionKey key = new PlaybackTransitionKey(1, new CueStackEntryKey(4, new CueStackAddress(2, 100)));
        // The test method runs on the JUnit thread, not the event dispatch thread, so this call
        // throws. Every later lookup is therefore wrapped in invokeAndWait.
        assertThrows(IllegalStateException.class, () -> manager.findTransition(key, true));

        final List<PropertyChangeEvent> events = new ArrayList<>();
        manager.addPropertyChangeListener(events::add);
        final PlaybackTransition[] found = new PlaybackTransition[4];
        SwingUtilities.invokeAndWait(() -> {
            found[0] = manager.findTransition(key, true);
            found[0].setState(TransitionState.FADING);
            // This key is built anew from equal parts and still finds the same transition, so
            // lookup goes by key equality and not by identity.
            found[1] = manager.findTransition(new PlaybackTransitionKey(1, new CueStackEntryKey(4, new CueStackAddress(2, 100))), true);
            found[0].setState(TransitionState.DONE);
        });
        assertSame(found[0], found[1]);
        assertEquals(key, found[0].getPlaybackTransitionKey());

        // The pause comes before the second round of lookups, and the test expects the done
        // transition to count as expired after it.
        Thread.sleep(150);
        SwingUtilities.invokeAndWait(() -> {
            // a done transition is kept unless the heuristic finds it expired
            found[2] = manager.findTransition(key, false);
            // With the flag set, the expired entry is replaced by a new transition that starts in
            // NOT_STARTED, while the lookup without the flag just before it still returned the old
            // one.
            found[3] = manager.findTransition(key, true);
        });
        assertSame(found[0], found[2]);
        assertNotSame(found[0], found[3]);
        assertEquals(TransitionState.NOT_STARTED, found[3].getState());
        // The listener was added before the first transition was made, yet only one event arrives,
        // so creating an entry fires nothing and only the replacement is reported, carrying the
        // old and new transitions.
        assertEquals(1, events.size());
        assertSame(found[0], events.get(0).getOldValue());
        assertSame(found[3], events.get(0).getNewValue());
    }
}
