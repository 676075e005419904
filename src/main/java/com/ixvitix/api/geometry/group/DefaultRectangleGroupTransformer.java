/*
 * Maps every rectangle of a group from group coordinates to output coordinates under one
 * TransformationInput. A single AffineTransform is built once, with translation, then the
 * group-to-source transform, then rotation by the negated input angle, then scale. Each
 * rectangle's (x, y) point goes through it. Width and height are scaled separately according to
 * the rectangle's RelativeAngleType. Angles are summed rather than transformed.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RelativeAngleType;
import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationInput;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class DefaultRectangleGroupTransformer implements RectangleGroupTransformer {

	@Override
	public List<RotatedRectangleShape> transform(final RectangleGroup rectangleGroup, final TransformationInput input) {
        List<GroupedRectangle> groupedRectangles = rectangleGroup.getGroupedRectangles();
		List<RotatedRectangleShape> transformed = new ArrayList<RotatedRectangleShape>(groupedRectangles.size());

        // Each call on output post-multiplies, so a point is scaled first, then rotated, then
        // mapped to source coordinates, then translated.
        AffineTransform output = new AffineTransform();
        output.translate(input.getTranslationX(), input.getTranslationY());
        output.concatenate(rectangleGroup.getToSourceTransform());
        // The modulo only trims whole turns, for example 450 becomes 90 and the rotation is -90
        // degrees in radians; a negative input keeps its sign.
        output.rotate(-Math.toRadians(input.getRotationDegrees() % 360));
        output.scale(input.getScaleX(), input.getScaleY());

        for(GroupedRectangle groupedRectangle : groupedRectangles) {
			RotatedRectangleShape rectangle = groupedRectangle.getRectangleInGroupCoords();
			RelativeAngleType relativeAngle = groupedRectangle.getRelativeAngleType();

            Point2D.Double leftBottomPoint = new Point2D.Double(rectangle.getX(), rectangle.getY());
            // Only this point is transformed, in place; width and height never pass through
            // output, so they are not rotated by it.
            output.transform(leftBottomPoint,leftBottomPoint);


			// The scale factors depend only on the angle type and the input, so members of the
			// same type get the same factors.
			double[] sizeScale = calculateSizeScale(input, relativeAngle);

			double transformedWidth = rectangle.getWidth() * sizeScale[0];
			double transformedHeight = rectangle.getHeight() * sizeScale[1];

			double groupAngleDegrees = rectangleGroup.getBoundingBoxInSourceCoords().getAngleDegrees();

			// Java's % keeps the sign of the dividend, for example 10 + 0 + -400 = -390 gives -30
			// rather than 330.
			double transformedAngle = (rectangle.getAngleDegrees() + groupAngleDegrees + input.getRotationDegrees())%360.0 ;

            RotatedRectangleShape transformedRectangle = new RotatedRectangleShape(
                leftBottomPoint.getX(),
                leftBottomPoint.getY(),
                transformedWidth,
                transformedHeight,
                transformedAngle
            );

			transformed.add(transformedRectangle);
		}

		return transformed;
	}

	/**
	 * Returns {width factor, height factor}; for example scaleX 2 and scaleY 0.5 give {2, 0.5}
	 * when parallel, {0.5, 2} when perpendicular and {0.5, 0.5} otherwise. An angle type matching
	 * none of the three checks throws.
	 */
	private double[] calculateSizeScale(TransformationInput input, RelativeAngleType angleType) {

		double[] scale = new double[2];

		if(angleType.isParallel()) {
			scale[0] = input.getScaleX();
			scale[1] = input.getScaleY();
		} else if (angleType.isPerpendicular()) {
			scale[0] = input.getScaleY();
			scale[1] = input.getScaleX();
		} else if (angleType.isOther()) {
			double smallerScale = Math.min(input.getScaleX() , input.getScaleY());
			scale[0] = smallerScale;
			scale[1] = smallerScale;
		} else {
			throw new UnsupportedOperationException("Unable to clasify angle type ["+ angleType +"]");
		}

		return scale;
	}
}
