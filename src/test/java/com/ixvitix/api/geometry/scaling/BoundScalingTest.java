/*
 * Checks BoundScalingTransformationInput, which couples the two scales by their ratio while bound.
 * Bound scaling narrows the allowed ranges, and unbinding restores them. An always-bound input
 * cannot be unbound, and a zero height leaves the ratio with nothing to follow.
 */
package com.ixvitix.api.geometry.scaling;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.geometry.DefaultTransformationInput;
import com.ixvitix.api.geometry.StaticTransformationConstraint;
import com.ixvitix.api.range.DefaultDoubleRange;
import com.ixvitix.api.range.DoubleRange;

import org.junit.jupiter.api.Test;

class BoundScalingTest {

    /**
     * Builds an input whose X scale may run 0..4 and Y scale 0..2, with translation and rotation
     * unlimited, and sets the starting scales.
     */
    private static DefaultTransformationInput input(double scaleX, double scaleY) {
        DefaultTransformationInput input = new DefaultTransformationInput(new StaticTransformationConstraint(DoubleRange.UNLIMITED,
                DoubleRange.UNLIMITED, new DefaultDoubleRange(0, 4), new DefaultDoubleRange(0, 2), DoubleRange.UNLIMITED));
        input.setScale(scaleX, scaleY);
        return input;
    }

    @Test
    void boundScalesFollowTheRatio() {
        BoundScalingTransformationInput input = new BoundScalingTransformationInput(input(2, 0.5), false);
        input.setBoundScale(true);
        // Ratio 4: the width may still reach 4, which takes the height to 0.5 + (4 - 2) / 4 = 1.
        assertEquals(new DefaultDoubleRange(0, 4), input.getConstraint().getScaleRangeX());
        assertEquals(new DefaultDoubleRange(0, 1), input.getConstraint().getScaleRangeY());
        input.setScaleX(3);
        // X moves by 1 from 2 to 3, so Y moves by 1/4: 0.5 + 0.25 = 0.75.
        assertEquals(0.75, input.getScaleY());
        input.setScaleY(0.25);
        // Y moves by -0.5, so X moves by -2: 3 - 2 = 1.
        assertEquals(1.0, input.getScaleX());
        // Setting both scales at once while bound throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> input.setScale(2, 2));
        // 1.5 lies above the bound Y maximum of 1.
        assertThrows(IllegalArgumentException.class, () -> input.setScaleY(1.5));

        input.setBoundScale(false);
        input.setScaleY(1.5);
        assertEquals(1.0, input.getScaleX());
        // Unbound, Y moves freely, X stays at 1, and the Y range returns to 0..2.
        assertEquals(new DefaultDoubleRange(0, 2), input.getConstraint().getScaleRangeY());
    }

    @Test
    void alwaysBoundAndDegenerateRatio() {
        BoundScalingTransformationInput always = new BoundScalingTransformationInput(input(2, 0), true);
        // An input made always bound cannot be unbound.
        assertThrows(IllegalStateException.class, () -> always.setBoundScale(false));
        // A zero height gives no ratio to follow: the height stays as it is.
        always.setScaleX(3);
        assertEquals(0.0, always.getScaleY());
        // The Y range collapses to 0..0.
        assertEquals(new DefaultDoubleRange(0, 0), always.getConstraint().getScaleRangeY());
    }
}
