/*
 * Forwards every TransformationInput call unchanged to a wrapped input, covering getters, setters
 * and listener registration, so a subclass can intercept selected operations while the delegate
 * keeps the state, does the validation and fires the events.
 */
package com.ixvitix.api.geometry;

import java.beans.PropertyChangeListener;

public class BaseTransformationInputDecorator implements TransformationInput {

  private final TransformationInput delegate;

  /**
   * The assert only runs with assertions enabled; without them a null delegate is stored and fails
   * with a NullPointerException on the first forwarded call.
   */
  protected BaseTransformationInputDecorator(TransformationInput delegate) {
    assert delegate != null : "Null delegate";
    this.delegate = delegate;
  }

  @Override
  public TransformationConstraint getConstraint() {
    return delegate.getConstraint();
  }

  @Override
  public double getTranslationX() {
    return delegate.getTranslationX();
  }

  @Override
  public void setTranslationX(double translationX) {
    delegate.setTranslationX(translationX);
  }

  @Override
  public double getTranslationY() {
    return delegate.getTranslationY();
  }

  @Override
  public void setTranslationY(double translationY) {
    delegate.setTranslationY(translationY);
  }

  /**
   * Forwarded as one call rather than split into setTranslationX and setTranslationY, so a
   * subclass that overrides only the single-axis setters must also override this, setScale and
   * setInput to see every change.
   */
  @Override
  public void setTranslation(double translationX, double translationY) {
    delegate.setTranslation(translationX, translationY);
  }

  @Override
  public double getScaleX() {
    return delegate.getScaleX();
  }

  @Override
  public void setScaleX(double scaleX) {
    delegate.setScaleX(scaleX);
  }

  @Override
  public double getScaleY() {
    return delegate.getScaleY();
  }

  @Override
  public void setScaleY(double scaleY) {
    delegate.setScaleY(scaleY);
  }

  @Override
  public void setScale(double scaleX, double scaleY) {
    delegate.setScale(scaleX, scaleY);
  }

  @Override
  public double getRotationDegrees() {
    return delegate.getRotationDegrees();
  }

  @Override
  public void setRotationDegrees(double rotationDegrees) {
    delegate.setRotationDegrees(rotationDegrees);
  }

  @Override
  public void setInput(double translationX, double translationY, double scaleX, double scaleY, double rotationDegrees) {
    delegate.setInput(translationX, translationY, scaleX, scaleY, rotationDegrees);
  }

  /**
   * Listeners are registered on the delegate itself, so the events they receive carry whatever
   * source the delegate uses, not this decorator.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    delegate.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    delegate.removePropertyChangeListener(listener);
  }
}
