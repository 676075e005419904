/*
 * Checks rotated rectangle vertices and rounded copies, equality across shape classes, and that
 * immutable shapes refuse changes. It also checks that a transformation input fires one event per
 * changed value and rejects a whole input when any value falls outside its constraint.
 */
package com.ixvitix.api.geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.range.DefaultDoubleRange;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransformationTest {

    @Test
    void rotatedShapeVerticesAndRoundedCopy() {
        // A shape 4 wide and 2 high with anchors 0.5, 0.5 is centred on (10, 10), so its corners
        // span 8..12 by 9..11.
        List<Point2D.Double> vertices = new RotatedRectangleShape(10, 10, 4, 2, 90, 0.5, 0.5).getVertices();
        // The centre-anchored shape turns about (10, 10): its first corner (8, 9) goes to (9, 12).
        assertEquals(9, vertices.get(0).x, 1e-9);
        assertEquals(12, vertices.get(0).y, 1e-9);
        // The third vertex lies opposite the first across the centre, so it lands at (11, 8).
        assertEquals(11, vertices.get(2).x, 1e-9);
        assertEquals(8, vertices.get(2).y, 1e-9);

        RotatedRectangleShape rounded = new RotatedRectangleShape(1.23456, 2, 3, 4, 45.678, 0.5, 0.5).createRounded(2);
        // Rounding to 2 places turns 1.23456 into 1.23 and 45.678 into 45.68, and the copy then
        // equals an immutable shape with those values.
        assertEquals(new ImmutableRotatedRectangleShape(1.23, 2, 3, 4, 45.68), rounded);
        // A plain rectangle never equals a rotated one, even at angle 0.
        assertNotEquals(new RectangleShape(1, 2, 3, 4), new RotatedRectangleShape(1, 2, 3, 4, 0));
        // A setter on an immutable copy throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> new ImmutableRotatedRectangleShape(rounded).setAngleDegrees(0));
    }

    @Test
    void inputStaysWithinItsConstraint() {
        TransformationConstraint constraint = new StaticTransformationConstraint(new DefaultDoubleRange(-1, 1),
                new DefaultDoubleRange(-1, 1), new DefaultDoubleRange(0, 2), new DefaultDoubleRange(0, 2),
                new DefaultDoubleRange(-360, 360));
        DefaultTransformationInput input = new DefaultTransformationInput(constraint);
        List<String> events = new ArrayList<>();
        input.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        input.setInput(0.5, 0, 1, 1, 90);
        // translationY has no event because 0 is already its value, while both scales fire, so
        // they did not start at 1.
        assertEquals(List.of("translationX=0.5", "scaleX=1.0", "scaleY=1.0", "rotationDegrees=90.0"), events);

        // One value out of range rejects the whole input and leaves everything as it was.
        assertThrows(IllegalArgumentException.class, () -> input.setInput(0, 0, 1, 3, 0));
        assertEquals(0.5, input.getTranslationX());
        // The rejected input fired no events, so the count stays at four.
        assertEquals(4, events.size());
    }
}
