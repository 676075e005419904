/*
 * Tests the timing of an attribute's transition. A transition runs through wait, fade and hold
 * phases whose times add up to a total, and it reports progress for each phase and overall from
 * the current time. Listeners get one change event per setter call. Setters that would put the
 * current time past the total, or that set a trigger-waiting state, are refused.
 */
package com.ixvitix.api.model.control.transition;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Transition timing of an attribute: state, wait/fade/hold times and progress. */
class TransitionImplTest {

    @Test
    void timingStateAndProgress() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlAttribute<Double> intensity = model.addAttribute("intensity",
                ControlAttributeConstraintFactory.getInstance().createDouble(1.0));
        // The attribute hands out one transition object, returned again on each call.
        ControlAttributeTransition transition = intensity.getTransition();
        assertSame(intensity, transition.getAttribute());
        assertSame(transition, intensity.getTransition());
        List<TransitionChangeEvent> events = new ArrayList<>();
        transition.addTransitionChangeListener(events::add);

        // Times here are wait 2, fade 4, hold 2 and current 3, giving a total of 8; wait is done
        // (3 ≥ 2), fade is (3−2)/4 = 0.25, hold 0, and overall 3/8 = 0.375. Setting all at once
        // fires one event.
        transition.setAllData(TransitionState.FADING, 2, 4, 2, 3);
        assertEquals(1, events.size());
        assertTrue(events.get(0).isStateChanged());
        assertEquals(8, transition.getTotalTime());
        assertEquals(1.0, transition.getWaitProgress());
        assertEquals(0.25, transition.getFadeProgress());
        assertEquals(0.0, transition.getHoldProgress());
        assertEquals(0.375, transition.getTotalProgress());

        // 1.5 seconds is stored as 1,500,000,000 nanoseconds, so the total becomes 2 +
        // 1,500,000,000 + 2 = 1,500,000,004 ns, or 1.500000004 s.
        transition.setFadeTimeSeconds(1.5);
        assertEquals(1_500_000_000L, transition.getFadeTime());
        assertEquals(1.500000004, transition.getTotalTimeSeconds(), 1e-12);
        transition.setCurrentTime(transition.getTotalTime());
        transition.setState(TransitionState.DONE);
        assertEquals(1.0, transition.getHoldProgress());
        // Four events: setAllData, the fade time, the current time and the state each fired one.
        assertEquals(4, events.size());

        // current time never passes the total; attributes never wait for a trigger
        assertThrows(IllegalArgumentException.class, () -> transition.setHoldTime(0));
        assertThrows(IllegalArgumentException.class, () -> transition.setWaitTime(-1));
        // An attribute transition rejects this state, and the failed calls leave it DONE.
        assertThrows(IllegalArgumentException.class, () -> transition.setState(TransitionState.WAITING_FOR_TRIGGER));
        assertEquals(TransitionState.DONE, transition.getState());

        // A transition with no times reports progress by state alone: 0.0 before DONE, 1.0 at
        // DONE.
        TransitionImpl empty = new TransitionImpl();
        assertEquals(0.0, empty.getTotalProgress());
        empty.setState(TransitionState.DONE);
        assertEquals(1.0, empty.getTotalProgress());
        // Serialized names are lower case without separators.
        assertEquals(TransitionState.WAITING_FOR_TRIGGER, TransitionState.bySerializedName("waitingfortrigger"));
    }
}
