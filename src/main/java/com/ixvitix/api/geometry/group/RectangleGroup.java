package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RotatedRectangleShape;

import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Read-only view of a group: its members in group coordinates, its bounding box in source
 * coordinates and transforms between the two systems.
 */
public interface RectangleGroup {

    List<GroupedRectangle> getGroupedRectangles();

    boolean isUniform();

    RotatedRectangleShape getBoundingBoxInSourceCoords();

    AffineTransform getToSourceTransform();

    AffineTransform getToGroupTransform();
}
