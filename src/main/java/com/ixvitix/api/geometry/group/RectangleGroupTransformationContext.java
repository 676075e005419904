/*
 * Holds the state of one group transformation: the group, a bound scaling handle, the relative and
 * bounding-box inputs, the transformer, the resulting rectangles and a destroy call.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationInput;
import com.ixvitix.api.geometry.boundingbox.BoundingBoxTransformationInput;
import com.ixvitix.api.geometry.scaling.BoundScalingHandle;

import java.util.List;

public interface RectangleGroupTransformationContext {

    RectangleGroup getRectangleGroup();

    BoundScalingHandle getBoundScalingHandle();

    TransformationInput getRelativeInput();

    BoundingBoxTransformationInput getBoundingBoxInput();

    RectangleGroupTransformer getTransformer();

    List<RotatedRectangleShape> getTransformedRectangles();

    void destroy();
}
