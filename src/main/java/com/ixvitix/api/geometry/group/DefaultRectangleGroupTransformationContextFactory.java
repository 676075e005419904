package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.DefaultTransformationInput;
import com.ixvitix.api.geometry.ImmutableRotatedRectangleShape;
import com.ixvitix.api.geometry.RelativeAngleType;
import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.StaticTransformationConstraint;
import com.ixvitix.api.geometry.TransformationConstraint;
import com.ixvitix.api.geometry.TransformationInput;
import com.ixvitix.api.geometry.scaling.BoundScalingTransformationInput;
import com.ixvitix.api.range.DefaultDoubleRange;
import com.ixvitix.api.range.DoubleRange;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default {@link RectangleGroupTransformationContextFactory} implementation, supporting both normal rectangle groups and the special
 * group variety described in {@link RectangleGroupUtils#isZeroWidthOrHeightGroup(RectangleGroup)}.
 */
public class DefaultRectangleGroupTransformationContextFactory implements RectangleGroupTransformationContextFactory {
	
	/** Precission places used for the source rectangle group analysis */
	private static final int TRANSFORMATION_ANALYSIS_PRECISION_PLACES = 12;
	
	/** Precission places used for the transformed rectangles of the factory context */
	private static final int TRANSFORMATION_RESULT_PRECISION_PLACES = 9;

	/**
	 * The group is analysed at 12 places, while transformed results use 9.
	 */
	@Override
	public DefaultRectangleGroupTransformationContext create(List<RotatedRectangleShape> rectangles, int leaderRectangleIndex) {
		assert rectangles != null : "Cannot create transformation group with null rectangles list";

		// First create the real rectangle group, with the analysis precission
		RectangleGroup realRectangleGroup = new DefaultRectangleGroup(rectangles, leaderRectangleIndex, TRANSFORMATION_ANALYSIS_PRECISION_PLACES);
		
		// Check if the group is a "fake" group: it is so if it is a zero width or zero height group AND
		// it is either a uniform group, or a zero size group
		boolean isScaleUpGroup = RectangleGroupUtils.isZeroWidthOrHeightGroup(realRectangleGroup) && 
				(realRectangleGroup.isUniform() || RectangleGroupUtils.isZeroSizeGroup(realRectangleGroup));
		
		// The scale-up path applies only when a dimension is zero and the group is uniform or zero
		// in both dimensions; createScaleUpGroup asserts the same condition.
		if (isScaleUpGroup) {
			return createScaleUpContext(realRectangleGroup);
		} else {
			return createNormalContext(realRectangleGroup);
		}
	}
	
	/**
	 * Create the default, "normal" version of the context.
	 * 
	 * @param rectangleGroup the rectangle group to base the context on
	 * @return a newly created context for the provided rectangle group
	 */
	private DefaultRectangleGroupTransformationContext createNormalContext(RectangleGroup rectangleGroup) {
		// Create the constraint that can be used with the bound transformation input
		TransformationConstraint groupConstraint = new RectangleGroupTransformationConstraint(rectangleGroup);
			
		// Create a transformation input with the group constraint 
		TransformationInput unboundInput = new DefaultTransformationInput(groupConstraint);
		
		// Normal case: default scales are 1, 1
		unboundInput.setScaleX(1.0);
		// Scale 1 on both axes leaves the group at its source size.
		unboundInput.setScaleY(1.0);
		
		// Create the context itself
		return createContext(rectangleGroup, unboundInput);
	}
	
	/**
	 * Create a special version of the context, able to "scaleUp" the source rectangle group when zero width and/or
	 * zero height. This is created when the provided group is a zero width or zero height group and it is either
	 * a uniform group (same orientation for each rectangle in the group) or a zero size group.
	 * 
	 * @param realRectangleGroup the real rectangle group the context will be working for
	 * @return a newly created context for the provided rectangle group
	 */
	private DefaultRectangleGroupTransformationContext createScaleUpContext(RectangleGroup realRectangleGroup) {
		// Create the constraint for the rectangle group, and also a modified *fake* rectangle group bound to that second constraint
		TransformationConstraint realGroupConstraint = new RectangleGroupTransformationConstraint(realRectangleGroup);
		// Both the fake group and its constraint derive from the real group; the constraint starts
		// from the real group's limits.
		RectangleGroup scaleUpRectangleGroup = createScaleUpGroup(realRectangleGroup);
		TransformationConstraint scaleUpGroupConstraint = createScaleUpConstraint(realGroupConstraint, realRectangleGroup);
			
		// Create a transformation input with the group constraint 
		TransformationInput unboundInput = new DefaultTransformationInput(scaleUpGroupConstraint);
		
		// Special case: if group is zero width/height on one of the X/Y axes, the initial scale on that axis is zero
		unboundInput.setScaleX(RectangleGroupUtils.isZeroWidthGroup(realRectangleGroup) ? 0.0 : 1.0);
		// The fake group gives a zero dimension an extent of 1, so scale 0 on that axis stands for
		// the real zero extent.
		unboundInput.setScaleY(RectangleGroupUtils.isZeroHeightGroup(realRectangleGroup) ? 0.0 : 1.0);
		
		// Create the context itself
		return createContext(scaleUpRectangleGroup, unboundInput);
	}
	
	/**
	 * Create the final {@link DefaultRectangleGroupTransformationContext} for the provided rectangle group and unbound input.
	 * 
	 * @param rectangleGroup the rectangle group the context will be working for
	 * @param unboundInput the unbound transformation input to wrap
	 * @return a context for the provided input and rectangle group
	 */
	private DefaultRectangleGroupTransformationContext createContext(RectangleGroup rectangleGroup, 
			TransformationInput unboundInput) {
		// Wrap the input into a bound scaling one
		boolean alwaysBoundScale = !rectangleGroup.isUniform();
		
		// Create the bound input and the transformer decorated with rounding
		BoundScalingTransformationInput boundInput = new BoundScalingTransformationInput(unboundInput, alwaysBoundScale);
		RectangleGroupTransformer transformer = new DefaultRectangleGroupTransformer();
		// The decorator gets the 9 result places, fewer than the 12 used for analysis.
		RectangleGroupTransformer roundingTransformer = new RoundingRectangleGroupTransformerDecorator(transformer, TRANSFORMATION_RESULT_PRECISION_PLACES);
		
		// Finally create the context, using the decorated transformer 
		return DefaultRectangleGroupTransformationContext.create(rectangleGroup, boundInput, roundingTransformer);
	}
	
	/**
	 * Create a special variation of the provided rectangle group so that it can be used internally to
	 * create a scale up version of the provided rectangle group. The returned group is a "fake" group in which the zero
	 * dimensions of the rectangles and of the bounding box are replaced by 1, with the rectangles offset accordingly.
	 * <p>
	 * Such a fake group can only be created for a group that is either zero width or zero height, or both.
	 * 
	 * @param sourceGroup the source rectangle group for which to create the special variation
	 * @return the created variation of the provided source group as described above
	 */
	private RectangleGroup createScaleUpGroup(RectangleGroup sourceGroup) {
		// Same condition as in create; with assertions off, other groups pass unchecked.
		assert RectangleGroupUtils.isZeroWidthOrHeightGroup(sourceGroup) : "A fake scale-up group can only be created for a group that is either zero width or zero height, or both";
		assert sourceGroup.isUniform() || RectangleGroupUtils.isZeroSizeGroup(sourceGroup) : "A fake scale-up group can only be created for a uniform group or a group with zero size (in both dimensions)";
		
		// Determine if the group is zero width/height
		boolean zeroWidthGroup = RectangleGroupUtils.isZeroWidthGroup(sourceGroup);
		boolean zeroHeightGroup = RectangleGroupUtils.isZeroHeightGroup(sourceGroup);
		
		// Now create the list of grouped rectangles for the special group
		
		double targetRectangleWidth = 1.0;
		double targetRectangleHeight = 1.0;
		double scaleUpOffsetX = 0.5;
		double scaleUpOffsetY = 0.5;
		
		// Get the source rectangles and create a new version of them
		List<GroupedRectangle> sourceGroupedRectangles = sourceGroup.getGroupedRectangles();
		
		// Create the scale up rectangles
		List<GroupedRectangle> scaleUpGroupedRectangleList = new ArrayList<>(sourceGroupedRectangles.size());
		
		for (GroupedRectangle sourceGropuedRectangle : sourceGroupedRectangles) {
			// Rectangles are already in group coords, so offsets below are applied in the group
			// frame.
			RotatedRectangleShape sourceRectangle = sourceGropuedRectangle.getRectangleInGroupCoords();
			RelativeAngleType sourceAngleType = sourceGropuedRectangle.getRelativeAngleType();
			
			// Create temporary point to hold the offset after rotation, to be used to translate the rectangle to scale up
			Point2D.Double offsetPoint = new Point2D.Double(0.0, 0.0);
			
			// Depending on the relative angle type, offset on the X or on the Y axis. Do that in advance, in non rotated coords.
			if (zeroWidthGroup) {
				// A perpendicular rectangle has its axes swapped relative to the group, so the
				// group's zero width lies along its Y axis.
				if (sourceAngleType.isPerpendicular()) {
					// Perpendicular rectangle within the zero width group: offset on the Y axis
					offsetPoint.y = -0.5; 
				} else {
					// Alined or opposite rectangle within the zero width group: offset on the X axis
					offsetPoint.x = - 0.5;
				}
			}
			
			// Both flags hold for a zero size group, so one rectangle can be offset on both axes.
			if (zeroHeightGroup) {
				if (sourceAngleType.isPerpendicular()) {
					// Perpendicular rectangle within the zero height group: offset on the X axis
					offsetPoint.x = -0.5; 
				} else {
					// Alined or opposite rectangle within the zero height group: offset on the Y axis
					offsetPoint.y = -0.5;
				}				
			}
			
			// Acquire the angle of the rectangle in degrees
			double sourceRectangleAngleDegrees = sourceRectangle.getAngleDegrees();
			
			// Rotate the offset point (if any angle, no transforms needed otherwise)
			if (sourceRectangleAngleDegrees != 0.0) {
				// Skipped at exactly 0 degrees to avoid floating noise. Example: at 90 degrees an
				// offset of (-0.5, 0) becomes about (0, 0.5).
				AffineTransform transform = AffineTransform.getRotateInstance( - Math.toRadians(sourceRectangleAngleDegrees));
				transform.transform(offsetPoint, offsetPoint);
			}
			
			// Calculate the position of the scale up rectangle, based on the position of the original source rectangle
			double scaleUpRectangleX = sourceRectangle.getX() + offsetPoint.x;
			// Example: an aligned rectangle at x 3 with angle 0 in a zero width group moves to x
			// 2.5 and gets width 1.
			double scaleUpRectangleY = sourceRectangle.getY() + offsetPoint.y;
			
			// Just copy the other attributes, except for the zero dimensions if this is a corresponding zero width/height group
			double scaleUpRectangleWidth = sourceRectangle.getWidth();
			double scaleUpRectangleHeight = sourceRectangle.getHeight();
			
			// The dimension set to 1 follows the same axis choice as the offset above, so offset
			// and size stay in step.
			if (zeroWidthGroup) {
				if (sourceAngleType.isPerpendicular()) {
					// Perpendicular rectangle within zero width group
					scaleUpRectangleHeight = 1.0;
				} else {
					// Alined or opposite rectangle within zero width group
					scaleUpRectangleWidth = 1.0;
				}
			}
			
			if (zeroHeightGroup) {
				if (sourceAngleType.isPerpendicular()) {
					// Perpendicular rectangle within zero height group
					scaleUpRectangleWidth = 1.0;
				} else {
					// Alined or opposite rectangle within zero height group
					scaleUpRectangleHeight = 1.0;
				}				
			}
			
			// Create the scale up rectangle
			RotatedRectangleShape scaleUpRectangle = new RotatedRectangleShape(
					scaleUpRectangleX, scaleUpRectangleY, 
					scaleUpRectangleWidth, scaleUpRectangleHeight, sourceRectangleAngleDegrees);
			
			// And the grouped rectangle, keeping the relative angle type of the source grouped rectangle
			GroupedRectangle scaleUpGroupedRectangle = new GroupedRectangle(scaleUpRectangle, sourceAngleType);
			
			// Add the generated grouped rectangle
			scaleUpGroupedRectangleList.add(scaleUpGroupedRectangle);
		}
		
		// Create an unmodifiable view of the list of grouped rectangles
		List<GroupedRectangle> scaleUpGroupedRectangles = Collections.unmodifiableList(scaleUpGroupedRectangleList);
		
		// Now modify the bounding box in the same way as we modified the grouped rectangles above
		RotatedRectangleShape sourceBoundingBox = sourceGroup.getBoundingBoxInSourceCoords();
		// Only the zero dimensions change; the box keeps its position, angle and anchor, unlike
		// the rectangles, which are offset.
		RotatedRectangleShape scaleUpBoundingBox = new ImmutableRotatedRectangleShape(sourceBoundingBox.getX(), sourceBoundingBox.getY(),
				zeroWidthGroup ? 1.0 : sourceBoundingBox.getWidth(), zeroHeightGroup ? 1.0 : sourceBoundingBox.getHeight(),
				sourceBoundingBox.getAngleDegrees(), 
				sourceBoundingBox.getAnchorOffsetX(), sourceBoundingBox.getAnchorOffsetY());
		
		// Create and return the fake group itself
		RectangleGroup scaleUpGroup = new BaseRectangleGroupDecorator(sourceGroup) {
			@Override
			public RotatedRectangleShape getBoundingBoxInSourceCoords() {
				return scaleUpBoundingBox;
			}
			
			@Override
			public List<GroupedRectangle> getGroupedRectangles() {
				return scaleUpGroupedRectangles;
			}
		};
	
		return scaleUpGroup;
	}
	
	/**
	 * Create the constraint for a fake "scale up" rectangle group of the provided source group, based
	 * on the constraint for the original source rectangle group.
	 * 
	 * @param sourceConstraint the constraint of the source rectangle group
	 * @param sourceGroup the source group for which to create a scale up constraint
	 * @return the created constraint
	 */
	private TransformationConstraint createScaleUpConstraint(TransformationConstraint sourceConstraint, RectangleGroup sourceGroup) {
		// Maximum scale on the zero dimension axes
		double scaleUpMaxScale = 1.0;
		
		// Now create the ranges for the scale axes
		DoubleRange scaleUpScaleRangeX;
		// On a zero axis the range becomes [source minimum, 1]; a nonzero axis keeps the source
		// range.
		if (RectangleGroupUtils.isZeroWidthGroup(sourceGroup)) {
			scaleUpScaleRangeX = new DefaultDoubleRange(sourceConstraint.getScaleRangeX().getMinimum(), scaleUpMaxScale);
		} else {
			scaleUpScaleRangeX = sourceConstraint.getScaleRangeX();
		}
		
		DoubleRange scaleUpScaleRangeY;
		if (RectangleGroupUtils.isZeroHeightGroup(sourceGroup)) {
			scaleUpScaleRangeY = new DefaultDoubleRange(sourceConstraint.getScaleRangeY().getMinimum(), scaleUpMaxScale);
		} else {
			scaleUpScaleRangeY = sourceConstraint.getScaleRangeY();
		}
		
		// Create and return the constraint
		return new StaticTransformationConstraint(
					sourceConstraint.getTranslationRangeX(), sourceConstraint.getTranslationRangeY(), 
					scaleUpScaleRangeX, scaleUpScaleRangeY,
					sourceConstraint.getRotationDegreesRange()
				);
	}

}
