/*
 * Stores the five values of a 2D transformation (translation, scale and rotation in degrees) and
 * checks each against the matching range of a TransformationConstraint before storing it. Each
 * single-value setter validates, stores and fires one PropertyChangeEvent only when the value
 * actually changes. The combined setters validate every argument first, so an out-of-range value
 * throws before any field is touched. They then store all values through internal helpers that
 * collect events instead of firing them, and only afterwards fire the collected events through
 * fireAll, so listeners never see a half-applied combined update.
 */
package com.ixvitix.api.geometry;

import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DefaultTransformationInput implements TransformationInput {

  /**
   * Held by reference and queried on each set, so range changes in the constraint apply to later
   * calls, but values already stored are not rechecked.
   */
  private final TransformationConstraint constraint;
  /**
   * Events fired here carry this object as their source.
   */
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  /**
   * All five values start at 0.0 and are not checked against the constraint until they are first
   * set.
   */
  private double translationX;
  private double translationY;
  private double scaleX;
  private double scaleY;
  private double rotationDegrees;

  public DefaultTransformationInput(TransformationConstraint constraint) {
    assert constraint != null : "Null constraint";

    this.constraint = constraint;
  }

  @Override
  public TransformationConstraint getConstraint() {
    return constraint;
  }

  @Override
  public double getTranslationX() {
    return translationX;
  }

  @Override
  public void setTranslationX(double translationX) {
    validateTranslationX(translationX);
    double oldValue = getTranslationX();
    // Primitive comparison treats 0.0 and -0.0 as equal, so setting -0.0 over a stored 0.0 leaves
    // the field as 0.0 and fires nothing.
    if (oldValue != translationX) {
      this.translationX = translationX;
      pcs.firePropertyChange("translationX", oldValue, translationX);
    }
  }

  private void validateTranslationX(double translationX) {
    DoubleRange range = getConstraint().getTranslationRangeX();
    boolean inRange = range.isInRange(translationX);
    if (!inRange) {
      throw new IllegalArgumentException("Translation X value [" + translationX + "] is out of range " + range);
    }
  }

  @Override
  public double getTranslationY() {
    return translationY;
  }

  @Override
  public void setTranslationY(double translationY) {
    validateTranslationY(translationY);
    double oldValue = getTranslationY();
    if (oldValue != translationY) {
      this.translationY = translationY;
      pcs.firePropertyChange("translationY", oldValue, translationY);
    }
  }

  private void validateTranslationY(double translationY) {
    DoubleRange range = getConstraint().getTranslationRangeY();
    boolean inRange = range.isInRange(translationY);
    if (!inRange) {
      throw new IllegalArgumentException("Translation Y value [" + translationY + "] is out of range " + range);
    }
  }

  @Override
  public void setTranslation(double translationX, double translationY) {
    // Both axes are checked before either is stored, so an invalid Y leaves an otherwise valid X
    // unchanged.
    validateTranslationX(translationX);
    validateTranslationY(translationY);
    PropertyChangeEvent[] events = setTranslationInternal(translationX, translationY);
    fireAll(events);
  }

  /**
   * Stores changed values and returns their events instead of firing them: slot 0 is X and slot 1
   * is Y, the array is created only on the first change, and null means nothing changed. For
   * example, X going from 0 to 5 with Y unchanged gives [X event, null], and fireAll then sends
   * just the one event.
   */
  private PropertyChangeEvent[] setTranslationInternal(double translationX, double translationY) {
    PropertyChangeEvent[] events = null;
    double oldTranslationX = getTranslationX();
    if (oldTranslationX != translationX) {
      this.translationX = translationX;
      if (events == null) {
        events = new PropertyChangeEvent[2];
      }
      events[0] = new PropertyChangeEvent(this, "translationX", oldTranslationX, translationX);
    }
    double oldTranslationY = this.translationY;
    if (oldTranslationY != translationY) {
      this.translationY = translationY;
      if (events == null) {
        events = new PropertyChangeEvent[2];
      }
      events[1] = new PropertyChangeEvent(this, "translationY", oldTranslationY, translationY);
    }
    return events;
  }

  @Override
  public double getScaleX() {
    return scaleX;
  }

  @Override
  public void setScaleX(double scaleX) {
    validateScaleX(scaleX);
    double oldValue = this.scaleX;
    if (oldValue != scaleX) {
      this.scaleX = scaleX;
      pcs.firePropertyChange("scaleX", oldValue, scaleX);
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
  public double getScaleY() {
    return scaleY;
  }

  @Override
  public void setScaleY(double scaleY) {
    validateScaleY(scaleY);
    double oldValue = this.scaleY;
    if (oldValue != scaleY) {
      this.scaleY = scaleY;
      pcs.firePropertyChange("scaleY", oldValue, scaleY);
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
    validateScaleX(scaleX);
    validateScaleY(scaleY);
    PropertyChangeEvent[] events = setScaleInternal(scaleX, scaleY);
    fireAll(events);
  }

  /**
   * Uses the same slot layout as setTranslationInternal: slot 0 for X, slot 1 for Y, and null when
   * neither scale changed.
   */
  private PropertyChangeEvent[] setScaleInternal(double scaleX, double scaleY) {
    PropertyChangeEvent[] events = null;
    double oldScaleX = getScaleX();
    if (oldScaleX != scaleX) {
      this.scaleX = scaleX;
      if (events == null) {
        events = new PropertyChangeEvent[2];
      }
      events[0] = new PropertyChangeEvent(this, "scaleX", oldScaleX, scaleX);
    }
    double oldScaleY = getScaleY();
    if (oldScaleY != scaleY) {
      this.scaleY = scaleY;
      if (events == null) {
        events = new PropertyChangeEvent[2];
      }
      events[1] = new PropertyChangeEvent(this, "scaleY", oldScaleY, scaleY);
    }
    return events;
  }

  @Override
  public double getRotationDegrees() {
    return rotationDegrees;
  }

  @Override
  public void setRotationDegrees(double rotationDegrees) {
    validateRotationDegrees(rotationDegrees);
    double oldValue = getRotationDegrees();
    if (oldValue != rotationDegrees) {
      this.rotationDegrees = rotationDegrees;
      pcs.firePropertyChange("rotationDegrees", oldValue, rotationDegrees);
    }
  }

  private void validateRotationDegrees(double rotationDegrees) {
    DoubleRange range = getConstraint().getRotationDegreesRange();
    boolean inRange = range.isInRange(rotationDegrees);
    if (!inRange) {
      throw new IllegalArgumentException("Rotation (degrees) value [" + rotationDegrees + "] is out of range " + range);
    }
  }

  @Override
  public void setInput(double translationX, double translationY, double scaleX, double scaleY,
                       double rotationDegrees) {
    // All five ranges are checked before any field changes, so one invalid argument throws with
    // the whole input left as it was.
    validateTranslationX(translationX);
    validateTranslationY(translationY);
    validateScaleX(scaleX);
    validateScaleY(scaleY);
    validateRotationDegrees(rotationDegrees);
    PropertyChangeEvent[] translationEvents = setTranslationInternal(translationX, translationY);
    PropertyChangeEvent[] scaleEvents = setScaleInternal(scaleX, scaleY);
    // Rotation is set inline rather than through setRotationDegrees so that its event is deferred
    // like the others.
    PropertyChangeEvent rotationEvent = null;
    double oldRotationDegrees = getRotationDegrees();
    if (oldRotationDegrees != rotationDegrees) {
      this.rotationDegrees = rotationDegrees;
      rotationEvent = new PropertyChangeEvent(this, "rotationDegrees", oldRotationDegrees, rotationDegrees);
    }
    // Firing starts only after every field is stored, in the order translationX, translationY,
    // scaleX, scaleY, rotationDegrees. A listener handling the translationX event therefore
    // already reads the new scale and rotation.
    fireAll(translationEvents);
    fireAll(scaleEvents);
    if (rotationEvent != null) {
      pcs.firePropertyChange(rotationEvent);
    }
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  /**
   * Accepts the null array and the null slots the internal helpers produce, and fires the
   * remaining events in array order.
   */
  private void fireAll(PropertyChangeEvent[] events) {
    if (events != null) {
      for (PropertyChangeEvent event : events) {
        if (event != null) {
          pcs.firePropertyChange(event);
        }
      }
    }
  }
}
