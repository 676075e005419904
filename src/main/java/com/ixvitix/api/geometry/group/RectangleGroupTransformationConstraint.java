/*
 * Derives fixed limits for transforming a group and serves them through the
 * TransformationConstraint interface. The constructor computes translation limits from the
 * bounding box position and scale limits from the largest member sides. It computes the rotation
 * limit as well. All of them go into one StaticTransformationConstraint, which receives every
 * getter and listener call. Nothing is recomputed later, so changes to the group after
 * construction are not reflected.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RelativeAngleType;
import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.StaticTransformationConstraint;
import com.ixvitix.api.geometry.TransformationConstraint;
import com.ixvitix.api.range.DefaultDoubleRange;
import com.ixvitix.api.range.DoubleRange;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RectangleGroupTransformationConstraint implements TransformationConstraint {

	private static final Logger log = LoggerFactory.getLogger(RectangleGroupTransformationConstraint.class);

	public static final double MIN_ROTATION_DEGREES = -360;
	public static final double MAX_ROTATION_DEGREES = 360;

	/**
	 * The position limits are absolute, so translations are derived from them by subtracting the
	 * group's current position.
	 */
	public static final double MIN_CENTER_POSITION_X = -1;
	public static final double MIN_CENTER_POSITION_Y = -1;

	public static final double MAX_CENTER_POSITION_X = 2;
	public static final double MAX_CENTER_POSITION_Y = 2;

	/**
	 * A member side after scaling may not exceed this value; the scale maxima are derived as this
	 * limit divided by the largest side.
	 */
	public static final double MAX_RECTANGLE_WIDTH = 1;
	public static final double MAX_RECTANGLE_HEIGHT = 1;

	public static final double DEFAULT_GROUP_CENTER_POSITION_X = 0.5;
	public static final double DEFAULT_GROUP_CENTER_POSITION_Y = 0.5;
	public static final double DEFAULT_GROUP_WIDTH = 1;
	public static final double DEFAULT_GROUP_HEIGHT = 1;
	public static final double DEFAULT_GROUP_ANGLE_DEGREES = 0;

	private final StaticTransformationConstraint data;

	public RectangleGroupTransformationConstraint(RectangleGroup group) {
        
        RotatedRectangleShape boundingBoxInSourceCoords = group.getBoundingBoxInSourceCoords();

		Point2D.Double groupCenterInSourceCoords = boundingBoxInSourceCoords.getPosition();

		// For example a position x of 0.3 gives the range [-1.3, 1.7], which keeps the translated
		// x within [-1, 2].
		double minTranslationX = MIN_CENTER_POSITION_X - groupCenterInSourceCoords.x;
		double maxTranslationX = MAX_CENTER_POSITION_X - groupCenterInSourceCoords.x;

		double minTranslationY = MIN_CENTER_POSITION_Y - groupCenterInSourceCoords.y;
		double maxTranslationY = MAX_CENTER_POSITION_Y - groupCenterInSourceCoords.y;

		List<GroupedRectangle> groupedRectangles = group.getGroupedRectangles();

		double[] unlockedScalingMaximumWidthAndHeight = calculateScalingMaxima(groupedRectangles);

		double maxScaleX = unlockedScalingMaximumWidthAndHeight[0];
		double maxScaleY = unlockedScalingMaximumWidthAndHeight[1];

		// Both scale ranges start at 0 and rotation is allowed one full turn in either direction.
		data = new StaticTransformationConstraint(
				new DefaultDoubleRange(minTranslationX, maxTranslationX),
				new DefaultDoubleRange(minTranslationY, maxTranslationY),
				new DefaultDoubleRange(0, maxScaleX),
				new DefaultDoubleRange(0, maxScaleY),
				new DefaultDoubleRange(MIN_ROTATION_DEGREES, MAX_ROTATION_DEGREES)
		);
	}

	/**
	 * Returns {max scaleX, max scaleY}. Perpendicular members swap width and height; every other
	 * type, including the "other" angle type, counts as parallel here. For example a parallel 0.2
	 * x 0.5 and a perpendicular 0.4 x 0.1 give largest width 0.2 and largest height 0.5, so the
	 * maxima are 5 and 2.
	 */
	private static double[] calculateScalingMaxima(List<GroupedRectangle> groupedRectangles) {

		// Those will be maximum rectangle dimensions in coordinate system local to it
		// For perpendicular calculations x and y will be swapped
		double largestWidth = 0;
		double largestHeight = 0;

		for (GroupedRectangle groupedRectangle : groupedRectangles) {
			RotatedRectangleShape rectangle = groupedRectangle.getRectangleInGroupCoords();
			RelativeAngleType relativeAngle = groupedRectangle.getRelativeAngleType();

			// translate coordinate system if necessary

			if (relativeAngle.isPerpendicular()) {
				if (rectangle.getHeight() > largestWidth) {
					largestWidth = rectangle.getHeight();
				}
				if (rectangle.getWidth() > largestHeight) {
					largestHeight = rectangle.getWidth();
				}
			} else {
				if (rectangle.getWidth() > largestWidth) {
					largestWidth = rectangle.getWidth();
				}
				if (rectangle.getHeight() > largestHeight) {
					largestHeight = rectangle.getHeight();
				}
			}

			// The clamp applies to the running maximum, so any member side above 1 fixes that axis
			// at 1 and its max scale at 1.
			if (MAX_RECTANGLE_HEIGHT < largestHeight) {

				log.warn("A display group member has suspicious height value. " + rectangle.getHeight() + ", max is : "
						+ MAX_RECTANGLE_HEIGHT + ". Enforcing maximum value");
				largestHeight = MAX_RECTANGLE_HEIGHT;
			}

			if (MAX_RECTANGLE_WIDTH < largestWidth) {
				log.warn("A display group member has suspicious width value. " + rectangle.getWidth() + ", max is : "
						+ MAX_RECTANGLE_WIDTH + ". Enforcing maximum value");
				largestWidth = MAX_RECTANGLE_WIDTH;
			}

		}

		// Fall back to a scale of 3 when no member has a positive size

		double maxScaleX;
		// Without the guard an empty list or all-zero sizes would divide by zero and give
		// infinity.
		if (largestWidth > 0) {
			maxScaleX = MAX_RECTANGLE_WIDTH / largestWidth;
		} else {
			maxScaleX = 3;
		}

		double maxScaleY;
		if (largestHeight > 0) {
			maxScaleY = MAX_RECTANGLE_HEIGHT / largestHeight;
		} else {
			maxScaleY = 3;
		}

		return new double[] { maxScaleX, maxScaleY };
	}

	/**
	 * Each range comes straight from the StaticTransformationConstraint built in the constructor.
	 */
	@Override
	public DoubleRange getTranslationRangeX() {
		return data.getTranslationRangeX();
	}

	@Override
	public DoubleRange getTranslationRangeY() {
		return data.getTranslationRangeY();
	}

	@Override
	public DoubleRange getScaleRangeX() {
		return data.getScaleRangeX();
	}

	@Override
	public DoubleRange getScaleRangeY() {
		return data.getScaleRangeY();
	}

	@Override
	public DoubleRange getRotationDegreesRange() {
		return data.getRotationDegreesRange();
	}

	/**
	 * Listeners are registered on the delegate, so any events come from it.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		data.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		data.removePropertyChangeListener(listener);
	}

}
