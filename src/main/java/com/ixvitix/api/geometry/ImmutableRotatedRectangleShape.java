package com.ixvitix.api.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable version of {@link RotatedRectangleShape}.
 * NOTE: All setters of this class are not supported and
 * throw a corresponding {@link UnsupportedOperationException}.
 *
 */
public final class ImmutableRotatedRectangleShape extends RotatedRectangleShape {

  /** Message of {@link UnsupportedOperationException} for unsupported modifications. */
  public static final String IMMUTABLE_EXCEPTION_MESSAGE
    = "This rectangle is immutable - use copy() to get a mutable copy";

  /**
   * Every setter and copyFrom below throws, and the class is final, so no subclass can reopen
   * mutation.
   */
  public ImmutableRotatedRectangleShape() {
    super();
  }

  public ImmutableRotatedRectangleShape(RotatedRectangleShape other) {
    super(other);
  }

  public ImmutableRotatedRectangleShape(double x, double y, double width, double height, double angleDegrees) {
    super(x, y, width, height, angleDegrees);
  }

  public ImmutableRotatedRectangleShape(double x, double y, double width, double height, double angleDegrees,
      double centerOffsetX, double centerOffsetY) {
    super(x, y, width, height, angleDegrees, centerOffsetX, centerOffsetY);
  }

  /**
   * Setters throw instead of mutating. The message directs callers to copy() for a modifiable
   * version.
   */
  @Override
  public void setX(double x) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void setY(double y) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void setWidth(double width) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void setHeight(double height) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void setAnchorOffsetX(double anchorOffsetX) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void setAnchorOffsetY(double anchorOffsetY) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void setAngleDegrees(double angleDegrees) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  /**
   * Both angle setters are blocked, so neither the degree form nor the radian form can change the
   * rotation.
   */
  @Override
  public void setAngleRadians(double angleRadians) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  /**
   * Both copyFrom overloads throw, since either would overwrite this instance's state in place.
   */
  @Override
  public void copyFrom(RectangleShape other) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public void copyFrom(RotatedRectangleShape other) {
    throw new UnsupportedOperationException(IMMUTABLE_EXCEPTION_MESSAGE);
  }

  @Override
  public String toString() {
    // The IRRS prefix tells immutable instances apart in log output.
    return "IRRS{" + buildPositionSizeAndAngleString() + "}";
  }

  /** 
   * Create an immutable copy of the given list of {@link RotatedRectangleShape}s.
   * 
   * @param input the input list, not <code>null</code>
   * @return an immutable list with all the elements of <code>input</code> as
   *         {@link ImmutableRotatedRectangleShape}s (already immutable elements are
   *         kept as they are), in the same order as in <code>input</code>
   */
  public static List<RotatedRectangleShape> createImmutableList(List<? extends RotatedRectangleShape> input) {
    // Elements that are already immutable are reused as the same reference, and all others are
    // wrapped in a new immutable instance. The returned list is unmodifiable, so neither the list
    // nor its elements can be changed through it. An empty input yields an empty list.
    List<RotatedRectangleShape> result = new ArrayList<>(input.size());
    for (RotatedRectangleShape rectangle : input) {
      if (rectangle instanceof ImmutableRotatedRectangleShape) {
        result.add(rectangle);
      } else {
        result.add(new ImmutableRotatedRectangleShape(rectangle));
      }
    }
    return Collections.unmodifiableList(result);
  }
}
