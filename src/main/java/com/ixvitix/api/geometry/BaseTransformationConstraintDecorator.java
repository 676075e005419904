/*
 * Passes every range query and listener registration straight to a wrapped
 * TransformationConstraint, so a subclass can override just the range getters it wants to change
 * and inherit the rest unchanged.
 */
package com.ixvitix.api.geometry;

import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeListener;

public class BaseTransformationConstraintDecorator implements TransformationConstraint {

  private final TransformationConstraint delegate;

  /**
   * Protected, so instances come from subclasses or this package; the assert only runs when
   * assertions are enabled, and without it a null delegate is stored and fails on the first
   * forwarded call.
   */
  protected BaseTransformationConstraintDecorator(TransformationConstraint delegate) {
    assert delegate != null : "Null delegate";
    this.delegate = delegate;
  }

  @Override
  public DoubleRange getTranslationRangeX() {
    return delegate.getTranslationRangeX();
  }

  @Override
  public DoubleRange getTranslationRangeY() {
    return delegate.getTranslationRangeY();
  }

  @Override
  public DoubleRange getScaleRangeX() {
    return delegate.getScaleRangeX();
  }

  @Override
  public DoubleRange getScaleRangeY() {
    return delegate.getScaleRangeY();
  }

  @Override
  public DoubleRange getRotationDegreesRange() {
    return delegate.getRotationDegreesRange();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    delegate.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    delegate.removePropertyChangeListener(listener);
  }
}
