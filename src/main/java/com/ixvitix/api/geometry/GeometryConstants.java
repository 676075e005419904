package com.ixvitix.api.geometry;

/**
 * Useful geometry constants.
 *
 */
public final class GeometryConstants {

  /** Angle of 90 degrees, i.e. a "right angle". */
  public static final double RIGHT_ANGLE_DEGREES = 90;
  /** Angle of 180 degrees, i.e. a "straight angle". */
  public static final double STRAIGHT_ANGLE_DEGREES = 180;
  /** Angle of 270 degrees, i.e. an "inverse right angle". */
  public static final double INVERSE_RIGHT_ANGLE_DEGREES = 270;
  /** Angle of 360 degrees, i.e. a "full angle". */
  public static final double FULL_ANGLE_DEGREES = 360;

  /**
   * Private so the class only holds constants. The radian constants below are derived from the
   * degree constants, so editing a degree value keeps its radian counterpart consistent.
   */
  private GeometryConstants() {
    // Not instantiable
  }

  /** Angle of PI/2, i.e. a "right angle". */
  public static final double RIGHT_ANGLE_RADIANS = Math.toRadians(RIGHT_ANGLE_DEGREES);
  /** Angle of PI, i.e. a "straight angle". */
  public static final double STRAIGHT_ANGLE_RADIANS = Math.toRadians(STRAIGHT_ANGLE_DEGREES);
  /** Angle of 3*PI/2, i.e. an "inverse right angle". */
  public static final double INVERSE_RIGHT_ANGLE_RADIANS = Math.toRadians(INVERSE_RIGHT_ANGLE_DEGREES);
  /** Angle of 2*PI, i.e. a "full angle". */
  public static final double FULL_ANGLE_RADIANS = Math.toRadians(FULL_ANGLE_DEGREES);
  /** Number of vertices of rectangles (always 4). */
  public static final int RECTANGLE_VERTEX_COUNT = 4;
}
