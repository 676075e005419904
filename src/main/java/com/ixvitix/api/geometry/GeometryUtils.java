package com.ixvitix.api.geometry;

import com.ixvitix.api.error.ImplementationError;

import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Useful geometry methods.
 *
 */
public final class GeometryUtils {

  /**
   * Private so the class only holds static helpers.
   */
  private GeometryUtils() {
    // Not instantiable
  }

  /** 
   * Round all coordinates of the given point to the nearest integer coordinate.
   * Such points render better on Java graphics pipelines.
   * 
   * @param point the point, not <code>null</code>
   * @return a point with the same coordinates but rounded to the nearest integer coordinates
   */
  public static Point2D.Double round(Point2D.Double point) {
    // Math.round returns a long that is widened back to double. Halves round up, so 2.5 becomes 3
    // and -2.5 becomes -2.
    Point2D.Double result = new Point2D.Double(Math.round(point.x), Math.round(point.y));
    return result;
  }

  /**
   * Round all coordinates of the given line to the nearest integer coordinates.
   * Such lines render better on Java graphics pipelines.
   *
   * @param line the line, not <code>null</code>
   * @return a line with the same coordinates but rounded to the nearest integer coordinates
   */
  public static Line2D.Double round(Line2D.Double line) {
    Line2D.Double result = new Line2D.Double(Math.round(line.x1), Math.round(line.y1), Math.round(line.x2),
                                             Math.round(line.y2));
    return result;
  }

  /** 
   * Round all coordinates of the given rectangle to the nearest integer 
   * coordinates. Such rectangles render better on Java graphics pipelines.
   * 
   * @param rectangle the rectangle, not <code>null</code>
   * @return a rectangle with the rounded coordinates
   */
  public static Rectangle2D.Double round(Rectangle2D.Double rectangle) {
    // Width and height are rounded independently of x and y, so the far edge can move. For
    // example, x 0.4 with width 0.4 becomes x 0 with width 0, although the original right edge was
    // at 0.8.
    Rectangle2D.Double result = new Rectangle2D.Double(Math.round(rectangle.x), Math.round(rectangle.y),
                                                       Math.round(rectangle.width), Math.round(rectangle.height));
    return result;
  }

  /**
   * Round all points of the given path to the nearest integer coordinate.
   * Rounded paths render better on Java graphics pipelines.
   * 
   * @param path the path, not <code>null</code>
   * @return a path with the rounded points
   */
  public static Path2D.Double round(Path2D.Double path) {
    // The winding rule is kept so the rounded path fills the same regions as the original.
    Path2D.Double result = new Path2D.Double(path.getWindingRule());
    // Six slots hold the largest segment, a cubic with three points.
    double[] coords = new double[6];
    // A null transform iterates the path's own coordinates untransformed.
    PathIterator it = path.getPathIterator(null);
    while (!it.isDone()) {
      int type = it.currentSegment(coords);
      // Each segment uses only its leading pairs: one point for moveTo and lineTo, two for quadTo,
      // three for curveTo, and none for close.
      switch (type) {
        case PathIterator.SEG_MOVETO:
          result.moveTo(Math.round(coords[0]), Math.round(coords[1]));
          break;
        case PathIterator.SEG_LINETO:
          result.lineTo(Math.round(coords[0]), Math.round(coords[1]));
          break;
        case PathIterator.SEG_QUADTO:
          result.quadTo(Math.round(coords[0]), Math.round(coords[1]), Math.round(coords[2]), Math.round(coords[3]));
          break;
        case PathIterator.SEG_CUBICTO:
          result.curveTo(Math.round(coords[0]), Math.round(coords[1]), Math.round(coords[2]), Math.round(coords[3]),
                         Math.round(coords[4]), Math.round(coords[5]));
          break;
        case PathIterator.SEG_CLOSE:
          result.closePath();
          break;
        default:
          throw new UnsupportedOperationException("Unsupported segment type " + type);
      }
      it.next();
    }
    return result;
  }

  /** 
   * Calculate the inverse of an invertible {@link AffineTransform}.
   * 
   * @param transform the {@link AffineTransform} to be inverted (must be invertible), not 
   *        <code>null</code>
   * @return the inverse of <code>transform</code>
   * @throws ImplementationError if <code>transform</code> is not invertible (use 
   *         {@link AffineTransform#isInvertible()} to find out when in doubt)
   */
  public static AffineTransform invertInvertibleTransform(AffineTransform transform) {
    try {
      return transform.createInverse();
    } catch (NoninvertibleTransformException ex) {
      // Non-invertibility is treated as a programming error rather than a recoverable condition,
      // so the checked exception becomes an unchecked one.
      throw new ImplementationError("Non invertible transform", ex);
    }
  }

  /**
   * Derive a {@link RectangleShape rectangle}'s dimension from the desired
   * ratio between its width and height.
   *
   * @param widthToHeightRatio the desired ratio between the (intermediate)
   *        width and height, i.e. <code>r = (intermediate_width /
   *        intermediate_height)</code>
   * @param width the rectangle's width
   * @param height the rectangle's height
   * @return an array holding the updated dimension of the rectangle, i.e. if
   *         <code>result = widthHeightRatioToWidthHeight(r, x, y)</code>, then
   *         <code>result[0]</code> holds the updated width and
   *         <code>result[1]</code> holds the updated height
   */
  public static double[] widthHeightRatioToWidthHeight(double widthToHeightRatio,
      double width, double height) {
    // Only one side ever shrinks, and the other side stays as given. Starting from 1 x 1, ratio 2
    // gives 1 x 0.5, ratio 0.5 gives 0.5 x 1, and ratio 1 leaves both unchanged. Because division
    // happens only for ratios above 1, a zero ratio never divides; it gives width 0.
    if (widthToHeightRatio > 1) {
      // Too wide - just adjust *height*
      height /= widthToHeightRatio;
    } else {
      // Too tall - just adjust *width*
      width *= widthToHeightRatio;
    }
    return new double[]{width, height};
  }

  /**
   * Derive a {@link RectangleShape rectangle}'s dimensions from the desired
   * ratio between its width and height, starting from a width and height of 1.
   *
   * @param widthToHeightRatio the desired ratio between the (intermediate)
   *        width and height, i.e. <code>r = (intermediate_width /
   *        intermediate_height)</code>
   * @return an array holding the updated dimensions of the rectangle, i.e. if
   *         <code>result = widthHeightRatioToWidthHeight(r)</code>, then
   *         <code>result[0]</code> holds the updated width and
   *         <code>result[1]</code> holds the updated height
   */
  public static double[] widthHeightRatioToWidthHeight(double widthToHeightRatio) {
    // Starting from 1 x 1, result[0] / result[1] equals the ratio, and the longer side is always
    // 1.
    return widthHeightRatioToWidthHeight(widthToHeightRatio, 1, 1);
  }
}
