/*
 * Pins down the addresses StackNumberingPlan hands out for append, fresh-major and squeeze-in
 * plans, and the point where a plan refuses to go further.
 */
package com.ixvitix.api.cue.numbering;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CueStackAddress;

import org.junit.jupiter.api.Test;

class StackNumberingPlanTest {

    @Test
    void numbersNewEntriesOfAStack() {
        // From the first address one advance reaches 6.0, and a second advance is refused with
        // IllegalStateException.
        final StackNumberingPlan append = StackNumberingPlan.createMajorAppendPlan(5, 7);
        final CueStackAddress sixth = append.advance(append.getFirstAddress());
        assertEquals(new CueStackAddress(6, 0), sixth);
        assertThrows(IllegalStateException.class, () -> append.advance(sixth));

        // With minor 250, the first address is 4.300 and each advance adds 100.
        final StackNumberingPlan fresh = StackNumberingPlan.createSingleFreshMajorPlan(4, 250);
        assertEquals(new CueStackAddress(4, 300), fresh.getFirstAddress());
        assertEquals(new CueStackAddress(4, 400), fresh.advance(fresh.getFirstAddress()));
    }

    @Test
    void squeezesEntriesIntoAGap() {
        final StackNumberingPlan aligned = StackNumberingPlan.createSingleMajorSquezeInPlan(2, 1, 150, 500);
        assertEquals(new CueStackAddress(1, 200), aligned.getFirstAddress());
        assertEquals(100, aligned.getAdvanceIncrement());

        final StackNumberingPlan narrow = StackNumberingPlan.createSingleMajorSquezeInPlan(3, 1, 100, 200);
        // The first address is 1.124 and two advances reach 1.174, 50 minors further on; asking
        // for three entries between minors 100 and 102 is rejected.
        final CueStackAddress second = narrow.advance(narrow.getFirstAddress());
        assertEquals(new CueStackAddress(1, 124), narrow.getFirstAddress());
        assertEquals(new CueStackAddress(1, 174), narrow.advance(second));
        assertThrows(IllegalArgumentException.class, () -> StackNumberingPlan.createSingleMajorSquezeInPlan(3, 1, 100, 102));
    }
}
