package com.ixvitix.api.geometry.scaling;

import com.ixvitix.api.util.MathUtils;

/**
 * Keeps the width:height ratio of bound dimensions and calculates the maximum width and height
 * that can be reached within the given maximums while preserving that ratio.
 */
public class BoundScalingSupport {

    private final double maximumWidth;
    private final double maximumHeight;

    private double boundWidth;
    private double boundHeight;

    private Double scalingAspect;

    private double coordinatedMaximumWidth;
    private double coordinatedMaximumHeight;

    public BoundScalingSupport(double maximumWidth, double maximumHeight) {
        this.maximumWidth = maximumWidth;
        this.maximumHeight = maximumHeight;
        // Starts at the ratio of the maximums, so with positive maximums both coordinated maximums
        // equal the maximums.
        adjustRatioInternal(maximumWidth, maximumHeight);
    }

    public double getMaximumWidth() {
        return maximumWidth;
    }

    public double getMaximumHeight() {
        return maximumHeight;
    }

    public double getBoundWidth() {
        return boundWidth;
    }

    public double getBoundHeight() {
        return boundHeight;
    }

    public Double getScalingAspect() {
        return scalingAspect;
    }

    public double getCoordinatedMaximumWidth() {
        return coordinatedMaximumWidth;
    }

    public double getCoordinatedMaximumHeight() {
        return coordinatedMaximumHeight;
    }

    public void adjustRatio(double width, double height) {
        adjustRatioInternal(width, height);
    }

    private void adjustRatioInternal(double width, double height) {
        boundWidth = width;
        boundHeight = height;

        // to prevent ratio from degenerating
        if (height > 0.0 && width > 0.0) {
            scalingAspect = width / height;
        } else {
            // Both zero: fall back to the ratio of the maximums, or 1.0 if either maximum is not
            // positive.
            if (height == 0.0 && width == 0.0) {
                if (maximumWidth > 0.0 && maximumHeight > 0.0) {
                    scalingAspect = maximumWidth / maximumHeight;
                } else {
                    scalingAspect = 1.0;
                }
            } else {
                // One dimension non-positive but not both zero: no ratio, so the calculate methods
                // return their defaults.
                scalingAspect = null;
            }
        }

        adjustRange(width, height);
    }

    /**
     * Re-adjust scale boundaries to maximize capability of the scaling handle.
     * The dimension that is closer to its maximum gets its full maximum, the other one
     * gets the value reached at that point when following the aspect ratio.
     */
    private void adjustRange(double width, double height) {

        // Fraction of each maximum already used; a non-positive maximum counts as full.
        double widthFill = maximumWidth > 0.0 ? (width / maximumWidth) : 1.0;
        double heightFill = maximumHeight > 0.0 ? (height / maximumHeight) : 1.0;

        // Example: maximums 4x2, bounds 2x0.5, aspect 4: fills 0.5 and 0.25, so width gets 4 and
        // height 0.5 + (4 - 2) / 4 = 1.0.
        if (widthFill > heightFill) {

            // Full capacity, keeping height constrained
            coordinatedMaximumWidth = maximumWidth;

            // A zero height has no usable aspect to follow, so its maximum stays 0.
            if (height > 0.0) {
                coordinatedMaximumHeight = MathUtils.clamp(height + (maximumWidth - width) / scalingAspect, 0.0, maximumHeight);
            } else {
                coordinatedMaximumHeight = 0.0;
            }

        } else if (widthFill < heightFill) {

            // Full capacity, keeping width constrained
            coordinatedMaximumHeight = maximumHeight;

            if (width > 0.0) {
                coordinatedMaximumWidth = MathUtils.clamp(width + (maximumHeight - height) * scalingAspect, 0.0, maximumWidth);
            } else {
                coordinatedMaximumWidth = 0.0;
            }

        } else {
            // Full capacity. Effectively no scale limit
            coordinatedMaximumWidth = maximumWidth;
            // Equal fills, which includes both maximums being non-positive.
            coordinatedMaximumHeight = maximumHeight;
        }
    }

    /**
     * Given scale is set to Range constraint, calculates number that should be set by Range constraint
     * to follow the aspect ratio of the bounded handle
     *
     * @param coercedMinimalScaleX
     * @param defaultCorespondingScaleY value returned when there is no aspect ratio
     */
    public double calculateCorrespondingHeight(double coercedMinimalScaleX, double defaultCorespondingScaleY) {
        // Example: aspect 2 and X 3 give Y 1.5.
        return scalingAspect != null ? coercedMinimalScaleX / scalingAspect.doubleValue() : defaultCorespondingScaleY;
    }

    /**
     * @see #calculateCorrespondingHeight(double, double)
     */
    public double calculateCorrespondingWidth(double coercedMinimalScaleY, double defaultCorespondingScaleX) {
        return scalingAspect != null ? coercedMinimalScaleY * scalingAspect.doubleValue() : defaultCorespondingScaleX;
    }
}
