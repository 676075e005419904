package com.ixvitix.api.geometry.scaling;

import com.ixvitix.api.geometry.BaseTransformationConstraintDecorator;
import com.ixvitix.api.geometry.TransformationConstraint;
import com.ixvitix.api.range.DefaultDoubleRange;
import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * <p>
 * Enables constraint of Transformation Handle to have bound dimensions.
 * It's implemented on top of the Decorative constraint, but with dynamic ability to switch between
 * bound and decoration mode by request.
 * </p>
 * <pre>
 * Bound constraint works as follows:
 *
 * 1. bound scale is off:
 *    both scale ranges are delegated to the constraint.
 * 2. bound scale is on:
 *    the minimums of the delegated ranges are kept, the maximums are reduced
 *    so that both scales can follow the bound ratio.
 * </pre>
 */
class BoundScalingTransformationConstraint extends BaseTransformationConstraintDecorator {

    /**
     * Non-null exactly while bound; isBoundScale and both range getters depend on it.
     */
    private BoundScalingSupport boundScalingSupport;

    private DoubleRange scaleRangeX;
    private DoubleRange scaleRangeY;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * Starts unbound, passing both ranges through to the delegate.
     */
    BoundScalingTransformationConstraint(TransformationConstraint delegate) {
        super(delegate);
    }

    public boolean isBoundScale() {
        return boundScalingSupport != null;
    }

    public void bindScaleAt(double scaleX, double scaleY) {

        // Read from super so the maximums come from the delegate, never from an earlier bound
        // range.
        DoubleRange outerRangeX = super.getScaleRangeX();
        DoubleRange outerRangeY = super.getScaleRangeY();
        boundScalingSupport = new BoundScalingSupport(outerRangeX.getMaximum(), outerRangeY.getMaximum());
        // Replaces the ratio of maximums set by the constructor with the ratio of the given
        // scales.
        boundScalingSupport.adjustRatio(scaleX, scaleY);
        DoubleRange oldRangeX = getScaleRangeX();
        DoubleRange oldRangeY = getScaleRangeY();

        // Minimums stay those of the delegate; only the maximums shrink to what the ratio allows.
        scaleRangeX = new DefaultDoubleRange(outerRangeX.getMinimum(), boundScalingSupport.getCoordinatedMaximumWidth());
        scaleRangeY = new DefaultDoubleRange(outerRangeY.getMinimum(), boundScalingSupport.getCoordinatedMaximumHeight());

        pcs.firePropertyChange("scaleRangeX", oldRangeX, scaleRangeX);
        pcs.firePropertyChange("scaleRangeY", oldRangeY, scaleRangeY);
    }

    public void unbindScale() {

        // Not bound: nothing changes, so no events are fired.
        if (!isBoundScale()) {
            return;
        }

        DoubleRange oldRangeX = getScaleRangeX();
        DoubleRange oldRangeY = getScaleRangeY();

        scaleRangeX = null;
        scaleRangeY = null;
        // Clearing the support makes both getters return the delegate's ranges again.
        boundScalingSupport = null;

        pcs.firePropertyChange("scaleRangeX", oldRangeX, super.getScaleRangeX());
        pcs.firePropertyChange("scaleRangeY", oldRangeY, super.getScaleRangeY());
    }

    @Override
    public DoubleRange getScaleRangeX() {
        if (isBoundScale()) {
            return scaleRangeX;
        } else {
            return super.getScaleRangeX();
        }
    }

    @Override
    public DoubleRange getScaleRangeY() {
        if (isBoundScale()) {
            return scaleRangeY;
        } else {
            return super.getScaleRangeY();
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        // Listeners need both sources: the delegate reports its own changes, this support reports
        // the bound ranges.
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        pcs.removePropertyChangeListener(listener);
    }

    public BoundScalingSupport getBoundScalingSupport() {
        return boundScalingSupport;
    }
}
