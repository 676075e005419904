/*
 * Wraps a TransformationInput so that, while bound mode is on, changing one scale also moves the
 * other to keep the ratio the scales had when binding started. The wrapper hands out its own
 * BoundScalingTransformationConstraint built on the delegate's constraint, and that constraint
 * narrows the scale maximums while bound. Single-axis setters check the value against those ranges
 * and then derive the other scale through the constraint's BoundScalingSupport. Setting both
 * scales at once is allowed in bound mode only if neither value changes.
 */
package com.ixvitix.api.geometry.scaling;

import com.ixvitix.api.geometry.BaseTransformationInputDecorator;
import com.ixvitix.api.geometry.TransformationConstraint;
import com.ixvitix.api.geometry.TransformationInput;
import com.ixvitix.api.range.DoubleRange;

/**
 * <p>
 * Decorator for integrating Bounding feature into geometry control handles.
 * <pre>
 *  1. When Bounding is constantly active, effectively makes both scales to adjust together
 *     within constraining rectangle, maintaining the current ratio of the bounds
 *  2. In case Bounding is optional, enables and disables such behavior at runtime
 * </pre>
 * </p>
 *
 * @see BoundScalingTransformationConstraint
 */
public class BoundScalingTransformationInput extends BaseTransformationInputDecorator implements BoundScalingHandle {


    private final BoundScalingTransformationConstraint boundConstraint;
    private final boolean alwaysBoundScale;

    private boolean boundScale;


    public BoundScalingTransformationInput(TransformationInput delegate, boolean alwaysBoundScale) {
        super(delegate);
        this.alwaysBoundScale = alwaysBoundScale;
        // The bound constraint wraps the delegate's constraint as it is at construction time, and
        // getConstraint always returns this wrapper.
        this.boundConstraint = new BoundScalingTransformationConstraint(delegate.getConstraint());

        if (alwaysBoundScale) {
            boundScale = true;
        }
        if (boundScale) {
            // Binding here records the ratio of the delegate's current scales, and every later
            // bound change follows that ratio.
            boundConstraint.bindScaleAt(delegate.getScaleX(), delegate.getScaleY());
        }
    }

    @Override
    public boolean isAlwaysBoundScale() {
        return alwaysBoundScale;
    }

    @Override
    public boolean isBoundScale() {
        return boundScale;
    }

    @Override
    public void setBoundScale(boolean boundScale) {
        // An unchanged value does nothing, so calling setBoundScale(true) on an always-bound input
        // does not throw. Each new binding records the ratio of the scales at that moment.
        if (this.boundScale != boundScale) {
            if (alwaysBoundScale) {
                throw new IllegalStateException("Cannot set bound scale to false on an input that is always bound");
            }
            if (boundScale) {
                boundConstraint.bindScaleAt(getScaleX(), getScaleY());
            } else {
                boundConstraint.unbindScale();
            }
            this.boundScale = boundScale;
        }
    }

    @Override
    public final TransformationConstraint getConstraint() {
        return boundConstraint;
    }

    @Override
    public void setScaleX(double scaleX) {
        // The value is checked against the wrapper's ranges, whose maximums are lowered while
        // bound, so a value the delegate would accept can still be rejected here.
        validateScaleX(scaleX);
        double oldValue = getScaleX();
        if (oldValue != scaleX) {
            if (isBoundScale()) {
                BoundScalingSupport scalingSupport = boundConstraint.getBoundScalingSupport();
                // For example, with scales bound at 4 and 2 the aspect is 2.0, so setScaleX(3)
                // sets Y to 1.5. If no aspect exists because a scale was zero at binding, Y stays
                // at its current value.
                double scaleY = scalingSupport.calculateCorrespondingHeight(scaleX, getScaleY());
                // This calls the superclass directly, so it skips this class's setScale, whose
                // atomic-change check would reject the new pair.
                super.setScale(scaleX, scaleY);
            } else {
                super.setScaleX(scaleX);
            }
        }
    }

    private void validateScaleX(double scaleX) {
        DoubleRange range = getConstraint().getScaleRangeX();
        boolean inRange = range.isInRange(scaleX);
        if (!inRange) {
            throw new IllegalArgumentException("Scale X value [" + scaleX + "] is out of range " + range);
        }
    }

    @Override
    public void setScaleY(double scaleY) {
        validateScaleY(scaleY);
        double oldValue = getScaleY();
        if (oldValue != scaleY) {
            if (isBoundScale()) {
                BoundScalingSupport scalingSupport = boundConstraint.getBoundScalingSupport();
                // This mirrors setScaleX: X becomes scaleY times the aspect, or stays at its
                // current value when there is no aspect.
                double scaleX = scalingSupport.calculateCorrespondingWidth(scaleY, getScaleX());
                super.setScale(scaleX, scaleY);
            } else {
                super.setScaleY(scaleY);
            }
        }
    }

    private void validateScaleY(double scaleY) {
        DoubleRange range = getConstraint().getScaleRangeY();
        boolean inRange = range.isInRange(scaleY);
        if (!inRange) {
            throw new IllegalArgumentException("Scale Y value [" + scaleY + "] is out of range " + range);
        }
    }

    @Override
    public void setScale(double scaleX, double scaleY) {
        validateCanSetBothScales(scaleX, scaleY);
        super.setScale(scaleX, scaleY);
    }

    @Override
    public void setInput(double translationX, double translationY, double scaleX, double scaleY, double rotationDegrees) {
        validateCanSetBothScales(scaleX, scaleY);
        super.setInput(translationX, translationY, scaleX, scaleY, rotationDegrees);
    }

    private void validateCanSetBothScales(double scaleX, double scaleY) {
        if (isBoundScale()) {
            // If both scales match their current values the call goes through, so setInput can
            // still change translation and rotation in bound mode.
            if (getScaleX() != scaleX || getScaleY() != scaleY) {
                throw new IllegalStateException("Changing scales atomically is not supported in bound mode");
            }
        }
    }
}
