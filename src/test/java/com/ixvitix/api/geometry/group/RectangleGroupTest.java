/*
 * Checks group transforms made by the factory. A group's bounding box and relative input move all
 * its members together about the group centre. Members at different angles force bound scaling,
 * and a group of zero width reports scale 0 and scales up from nothing.
 */
package com.ixvitix.api.geometry.group;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationInput;

import java.util.List;

import org.junit.jupiter.api.Test;

class RectangleGroupTest {

    private final DefaultRectangleGroupTransformationContextFactory factory = new DefaultRectangleGroupTransformationContextFactory();

    @Test
    void transformsAGroupAboutItsCentre() {
        List<RotatedRectangleShape> source = List.of(new RotatedRectangleShape(0.1, 0.4, 0.2, 0.2, 0),
                new RotatedRectangleShape(0.5, 0.4, 0.2, 0.2, 0));
        RectangleGroupTransformationContext context = factory.create(source, 0);
        assertEquals(source, context.getTransformedRectangles());
        // The members span x from 0.1 to 0.7, so the box is 0.6 wide with its centre at 0.4, which
        // is the position reported here.
        assertEquals(0.4, context.getBoundingBoxInput().getPositionX(), 1e-9);
        assertEquals(0.6, context.getBoundingBoxInput().getWidth(), 1e-9);

        // Each member is 0.2 wide, so the group may grow five times.
        TransformationInput input = context.getRelativeInput();
        assertEquals(5.0, input.getConstraint().getScaleRangeX().getMaximum(), 1e-9);
        input.setInput(0.1, 0, 1, 1, 90);
        // A quarter turn about the centre (0.4, 0.5), then 0.1 to the right.
        assertEquals(List.of(new RotatedRectangleShape(0.4, 0.8, 0.2, 0.2, 90), new RotatedRectangleShape(0.4, 0.4, 0.2, 0.2, 90)),
                context.getTransformedRectangles());
        // The box moves with the 0.1 translation, from 0.4 to 0.5.
        assertEquals(0.5, context.getBoundingBoxInput().getPositionX(), 1e-9);
        context.destroy();
    }

    @Test
    void membersAtOtherAnglesAreAlwaysBound() {
        List<RotatedRectangleShape> source = List.of(new RotatedRectangleShape(0.2, 0.2, 0.2, 0.1, 0),
                new RotatedRectangleShape(0.6, 0.6, 0.2, 0.1, 30));
        RectangleGroupTransformationContext context = factory.create(source, 0);
        // The second member is turned 30°, so the group is not uniform.
        assertFalse(context.getRectangleGroup().isUniform());
        // In a non-uniform group, scaling stays bound, and trying to unbind it throws.
        assertThrows(IllegalStateException.class, () -> context.getBoundScalingHandle().setBoundScale(false));
        context.getRelativeInput().setScaleX(0.5);
        // Scaling X to 0.5 drags Y along to 0.5, keeping the ratio of 1 : 1.
        assertEquals(0.5, context.getRelativeInput().getScaleY());
        // Group scaling leaves each member's own angle as it was.
        assertEquals(source.get(1).getAngleDegrees(), context.getTransformedRectangles().get(1).getAngleDegrees(), 1e-9);
    }

    @Test
    void zeroWidthGroupScalesUpFromZero() {
        // Both members are 0 wide at the same x, so the group has no width.
        List<RotatedRectangleShape> source = List.of(new RotatedRectangleShape(0.5, 0.1, 0, 0.2, 0),
                new RotatedRectangleShape(0.5, 0.5, 0, 0.2, 0));
        RectangleGroupTransformationContext context = factory.create(source, 0);
        // With no width to measure, scale X reads 0 and the members are unchanged.
        assertEquals(0.0, context.getRelativeInput().getScaleX());
        assertEquals(source, context.getTransformedRectangles());
        context.getRelativeInput().setScaleX(1);
        // From a zero width, scale 1 gives the member a width of 1 starting at x 0.
        assertEquals(new RotatedRectangleShape(0, 0.1, 1, 0.2, 0), context.getTransformedRectangles().get(0));
        // A scale of 1.5 lies outside the allowed range and is refused.
        assertThrows(IllegalArgumentException.class, () -> context.getRelativeInput().setScaleX(1.5));
    }
}
