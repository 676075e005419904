/*
 * Static size tests on a group's bounding box in source coordinates. Each compares width, height
 * or both against one small tolerance, so near-zero sides count as zero.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.DoubleDimension2D;

public final class RectangleGroupUtils {


    /**
     * A side strictly below 0.0001 counts as zero, for example a width of 0.00005.
     */
    private static final double ZERO_DIMENSION_TOLERANCE = 0.0001;

    private RectangleGroupUtils() {
    }

    public static boolean isZeroWidthGroup(RectangleGroup group) {
        return group.getBoundingBoxInSourceCoords().getWidth() < ZERO_DIMENSION_TOLERANCE;
    }

    public static boolean isZeroHeightGroup(RectangleGroup group) {
        return group.getBoundingBoxInSourceCoords().getHeight() < ZERO_DIMENSION_TOLERANCE;
    }

    /**
     * Needs both sides below the tolerance, whereas isZeroWidthOrHeightGroup needs just one.
     */
    public static boolean isZeroSizeGroup(RectangleGroup group) {
        DoubleDimension2D groupSize = group.getBoundingBoxInSourceCoords().getSize();
        return groupSize.getWidth() < ZERO_DIMENSION_TOLERANCE
                && groupSize.getHeight() < ZERO_DIMENSION_TOLERANCE;
    }

    public static boolean isZeroWidthOrHeightGroup(RectangleGroup group) {
        DoubleDimension2D groupSize = group.getBoundingBoxInSourceCoords().getSize();
        return groupSize.getWidth() < ZERO_DIMENSION_TOLERANCE
                || groupSize.getHeight() < ZERO_DIMENSION_TOLERANCE;
    }

    /**
     * Negation of isZeroWidthOrHeightGroup for ordinary numbers; a NaN side makes both return
     * false.
     */
    public static boolean isNonZeroSizeGroup(RectangleGroup group) {
        DoubleDimension2D groupSize = group.getBoundingBoxInSourceCoords().getSize();
        return groupSize.getWidth() >= ZERO_DIMENSION_TOLERANCE
                && groupSize.getHeight() >= ZERO_DIMENSION_TOLERANCE;
    }

}
