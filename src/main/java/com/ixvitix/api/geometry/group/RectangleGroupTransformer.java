/*
 * Turns a group and one input into a list of rectangles; implemented by the default transformer
 * and the rounding decorator.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationInput;

import java.util.List;

public interface RectangleGroupTransformer {

    List<RotatedRectangleShape> transform(RectangleGroup rectangleGroup, TransformationInput input);

}
