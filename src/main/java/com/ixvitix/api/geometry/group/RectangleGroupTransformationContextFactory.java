/*
 * Creates a transformation context from rectangles in source coordinates and the index of the
 * handle to bind.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RotatedRectangleShape;

import java.util.List;

public interface RectangleGroupTransformationContextFactory {

    RectangleGroupTransformationContext create(List<RotatedRectangleShape> rectanglesInSourceCoords, int boundScalingHandleIndex);
}
