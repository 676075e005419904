/*
 * Checks the cue data model with plain calls and no actors. Fade, wait and hold times are held in
 * nanoseconds but can be set in seconds. An immutable snapshot stays apart from the mutable data
 * it was taken from. Cue stack addresses parse from dotted text and set the order of a stack's
 * entries. The entry helper puts every entry in stack 9, so the entries differ only in id and
 * address.
 */
package com.ixvitix.api.cue;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.immutable.ImmutableCueData;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.impl.CueStackDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryImpl;
import com.ixvitix.api.cue.impl.CueStackWithEntriesImpl;

import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class CueDataTest {

    @Test
    void keepsTimesInNanosecondsAndImmutableCopiesApart() {
        final CueDataImpl data = new CueDataImpl();
        assertTrue(data.isInstant());
        data.setFadeTimeSeconds(2.5);
        // 2.5 s times 1,000,000,000 gives 2,500,000,000 ns, and a nonzero fade time makes the cue
        // no longer instant.
        assertEquals(2_500_000_000L, data.getFadeTime());
        assertFalse(data.isInstant());
        // Both a wait of 1e-10 s, a tenth of a nanosecond, and a negative hold time are refused
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> data.setWaitTimeSeconds(1e-10));
        assertThrows(IllegalArgumentException.class, () -> data.setHoldTime(-1));

        // The snapshot rejects setters and keeps the name it had when it was taken, so the later
        // rename of data does not reach it. Its copy() is mutable again and equals data once it
        // gets the same name.
        final ImmutableCueData frozen = ImmutableCueData.copyOf(data);
        assertThrows(UnsupportedOperationException.class, () -> frozen.setName("x"));
        data.setName("changed later");
        assertNull(frozen.getName());
        final CueData copy = frozen.copy();
        copy.setName("changed later");
        assertEquals(data, copy);
    }

    @Test
    void ordersStackEntriesByAddress() {
        assertEquals(new CueStackAddress(3, 12), CueStackAddress.parseAddress("3.12"));
        // Leading whitespace makes the text unparseable.
        assertThrows(IllegalArgumentException.class, () -> CueStackAddress.parseAddress(" 3.12"));

        // The entries are passed in id order, but the stack keys them by address: major first,
        // then minor compared as a number. So 1.50 comes before 1.200, although "1.200" would sort
        // first as text, and 2.0 comes last.
        final List<CueStackEntry> entries = List.of(entry(1, 2, 0), entry(2, 1, 50), entry(3, 1, 200));
        final CueStackWithEntries stack = new CueStackWithEntriesImpl(9, new CueStackDataImpl(), entries, new TreeMap<>());
        assertEquals(List.of("1.50", "1.200", "2.0"),
            stack.getEntries().keySet().stream().map(CueStackAddress::toDotString).toList());
    }

    private static CueStackEntry entry(int id, int major, int minor) {
        return new CueStackEntryImpl(id, new CueStackEntryKey(9, new CueStackAddress(major, minor)), new CueStackEntryDataImpl());
    }
}
