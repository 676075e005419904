/*
 * Tests numeric ranges: clamping values into bounds, inclusive range checks that can report an
 * error, bounds given in either order, and open bounds on the boxed range types.
 */
package com.ixvitix.api.range;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.validation.SimpleValueValidationErrors;

import org.junit.jupiter.api.Test;

class RangeTest {

    @Test
    void clampsAndChecksDoubles() {
        // Bounds given in reverse are swapped, so this equals the range 1 to 5.
        DoubleRange range = new DefaultDoubleRange(5, 1);
        assertEquals(new DefaultDoubleRange(1, 5), range);
        assertEquals(1.0, range.clamp(-3));
        assertEquals(5.0, range.clamp(9));
        assertEquals(2.5, range.clamp(2.5));
        SimpleValueValidationErrors errors = new SimpleValueValidationErrors();
        // A failed check can record its reason in the errors object passed in.
        assertFalse(range.isInRange(6, errors));
        assertEquals("Value is greater than the maximum value [5.0]", errors.getTopError().getDefaultMessage());
        // The maximum itself is inside the range.
        assertTrue(range.isInRange(5));
        assertTrue(DoubleRange.UNLIMITED.isInRange(Double.MAX_VALUE));
    }

    @Test
    void comparableRangesWithOpenBounds() {
        // A null bound leaves that side open, so only values below 10 are raised.
        LongValueRange atLeastTen = new LongValueRange(10L, null);
        assertEquals(10L, atLeastTen.clamp(3L));
        assertEquals(Long.MAX_VALUE, atLeastTen.clamp(Long.MAX_VALUE));
        // A null value is returned unchanged by clamp, yet isInRange rejects it with an exception.
        assertNull(atLeastTen.clamp(null));
        SimpleValueValidationErrors errors = new SimpleValueValidationErrors();
        assertFalse(atLeastTen.isInRange(9L, errors));
        assertEquals(9L, errors.getTopError().getRejectedValue());
        assertThrows(IllegalArgumentException.class, () -> atLeastTen.isInRange(null));

        // Wrapping a primitive range with reversed bounds yields the boxed range from −2.0 to 2.0.
        DoubleValueRange boxed = new DoubleValueRange(new DefaultDoubleRange(2, -2));
        assertEquals(new DoubleValueRange(-2.0, 2.0), boxed);
        assertEquals(-2.0, boxed.clamp(-7.0));
    }
}
