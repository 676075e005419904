package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.GeometryUtils;
import com.ixvitix.api.geometry.ImmutableRotatedRectangleShape;
import com.ixvitix.api.geometry.RelativeAngleType;
import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.util.MathUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default {@link RectangleGroup} implementation. Creates a rectangle group consisting of the provided source rectangles.
 */
public class DefaultRectangleGroup implements RectangleGroup {

	/** Default group analysis precission places, used for attributes that describe the relative relationship of rectangles */
	private static final int DEFAULT_GROUP_ANALYSIS_PRECISSION_PLACES = 12;
	
	private final RotatedRectangleShape boundingBoxInSourceCoords;
	private final List<GroupedRectangle> groupedRectangles;
	private final AffineTransform toGroupTransform;
	private final AffineTransform toSourceTransform;
	private final boolean uniform;

	/**
	 * Create a rectangle group from the provided source rectangles, with default precission for attributes that describe
	 * the relative relationship between rectangles.
	 * 
	 * @param rectangles the rectangles the created group will contain, not null. Can be empty if group must be empty
	 * @param leaderRectangleIndex the index of the rectangle in rectangles that must be used as the group leader: used to determine
	 * 		  its group orientation. Ignored if the rectangles list is empty
	 */
	public DefaultRectangleGroup(List<RotatedRectangleShape> rectangles, int leaderRectangleIndex) {
		this(rectangles, leaderRectangleIndex, DEFAULT_GROUP_ANALYSIS_PRECISSION_PLACES);
	}
	
	/**
	 * Create a rectangle group from the provided source rectangles, with specified precission for attributes that describe
	 * the relative relationship between rectangles.
	 * 
	 * @param rectangles the rectangles the created group will contain, not null. Can be empty if group must be empty
	 * @param leaderRectangleIndex the index of the rectangle in rectangles that must be used as the group leader: used to determine
	 * 		  its group orientation. Ignored if the rectangles list is empty
	 * @param groupAnalysisPrecissionPlaces number of decimal places for the precission of attributes that describe the relative relationship between rectangles
	 * 		  (group position, orientation, offsets, etc.). Must be acceptable by {@link MathUtils#isAcceptableRoundPlaces} 
	 */
	public DefaultRectangleGroup(List<RotatedRectangleShape> rectangles, int leaderRectangleIndex, int groupAnalysisPrecissionPlaces) {
		assert rectangles != null : "Cannot create a group with null rectangles";
		assert MathUtils.isAcceptableRoundPlaces(groupAnalysisPrecissionPlaces) : "Unsupported group analysis precission places " + groupAnalysisPrecissionPlaces;
		
		boolean hasRectangles = !rectangles.isEmpty();
		
		// First determine the angle of the group (if any, if no rectangles this is of no use)
		double groupAngleDegrees;
		// The leader index is read only for a non-empty list; an index outside that list makes
		// List.get throw.
		if (hasRectangles) {
			RotatedRectangleShape leaderRectangle = rectangles.get(leaderRectangleIndex);
			groupAngleDegrees = leaderRectangle.getAngleDegrees();
		} else {
			// With no rectangles the angle is zero and the default box sits at (0, 0), so both
			// transforms end up as identity.
			groupAngleDegrees = 0.0;
		}
		
		// Create the affine transform that will "unrotate" the rectangles by the leader angle
		AffineTransform unrotateTransform = createUnrotatedTransform(groupAngleDegrees);
		// Positions are rotated by the group angle and each angle is reduced by it, so the leader
		// ends at relative angle 0 and the box can be found axis-aligned.
		List<RotatedRectangleShape> unrotatedRectangles = calculateTransformedRectangles(rectangles, unrotateTransform, groupAngleDegrees);
		
		// Now calculate the bounding box for the group
		RotatedRectangleShape unrotatedBoundingBox;
		if (hasRectangles) {
			// The box is computed in the rotated frame but already carries the group angle; only
			// its center still needs mapping back.
			unrotatedBoundingBox = calculateGroupBoundingBox(unrotatedRectangles, groupAngleDegrees);
		} else {
			// Default bounding box for groups with no rectangles (position and orientation are of no use)
			unrotatedBoundingBox = new RotatedRectangleShape(0.0, 0.0, 0.0, 0.0, 0.0, 0.5, 0.5);
		}
		
		// Now use the inverted transform to calculate the actual (rotated) bounding box, by simply transforming the position of the center of the unrotated box
		AffineTransform inverseUnrotateTransform = GeometryUtils.invertInvertibleTransform(unrotateTransform);
		// Rotation leaves width, height and angle unchanged, so only the center is mapped back to
		// source coords.
		Point2D.Double boundingBoxPosition = unrotatedBoundingBox.getPosition();
		inverseUnrotateTransform.transform(boundingBoxPosition, boundingBoxPosition);
		
		// Create the rotated box and make sure it is properly anchored (to the middle)
		RotatedRectangleShape rawBoundingBox = new RotatedRectangleShape(boundingBoxPosition.x, boundingBoxPosition.y,
				unrotatedBoundingBox.getWidth(), unrotatedBoundingBox.getHeight(), 
				unrotatedBoundingBox.getAngleDegrees(), 0.5, 0.5);
		
		// Round the bounding box
		RotatedRectangleShape roundedBoundingBox = rawBoundingBox.createRounded(groupAnalysisPrecissionPlaces);
		
		// Create an immutable instance of the bounding box and store it
		this.boundingBoxInSourceCoords = new ImmutableRotatedRectangleShape(roundedBoundingBox);
		
		// Create the transformations necessary to be able to transform rectangles to/from source and group coordinates
		this.toGroupTransform = createToGroupTransform(this.boundingBoxInSourceCoords.getPosition(), groupAngleDegrees);
		// The group transform is built from the rounded center, so group coords are relative to
		// the stored box, not the raw one. A rotation plus a translation is always invertible.
		this.toSourceTransform = GeometryUtils.invertInvertibleTransform(this.toGroupTransform);

		// Now create the grouped rectangles from the rotated rectangles
		List<GroupedRectangle> calculatedGroupedRectangles = calculateGroupedRectangles(rectangles, 
				this.toGroupTransform, groupAngleDegrees, groupAnalysisPrecissionPlaces);
		// Callers get a read-only list; the constructor keeps no other reference to the backing
		// list.
		this.groupedRectangles = Collections.unmodifiableList(calculatedGroupedRectangles);

		// And check if the group is uniform
		this.uniform = checkIsUniformGroup(this.groupedRectangles);
	}
	
	/**
	 * Calculate the bounding box (in source coords) for the provided unrotated rectangles. This assumes that the rectangles
	 * are unrotated (rotated by the group angle in advance). This method must not be called with an empty collection of rectangles.
	 * 
	 * @param rectangles the unrotated rectangles for which to determine the bounding box
	 * @param groupAngle the angle of the group, to be used as the orientation of the returned bounding box
	 * @return the bounding box enclosing the provided rectangles
	 */
	private static RotatedRectangleShape calculateGroupBoundingBox(List<RotatedRectangleShape> rectangles, double groupAngle) {
		// With an empty list the bounds stay infinite: the center becomes NaN and the width
		// -Infinity.
		assert !rectangles.isEmpty() : "Method must not be called on empty rectangles";
		
		// Calculate the bare bounding box from the vertices of all rectangles
		double minX = Double.POSITIVE_INFINITY;
		// Infinite starting bounds let the first vertex set all four limits.
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		
		for (RotatedRectangleShape rectangle : rectangles) {
			// Get the vertices of the rectangle
			List<Point2D.Double> vertices = rectangle.getVertices();
			
			for (Point2D vertex : vertices) {
				if (vertex.getX() < minX) {
					minX = vertex.getX();
				}
				if (vertex.getY() < minY) {
					minY = vertex.getY();
				}
				if (vertex.getX() > maxX) {
					maxX = vertex.getX();
				}
				if (vertex.getY() > maxY) {
					maxY = vertex.getY();
				}
			}
		}
		
		// Calculate the position of the bounding box, that will be used as the bare position of the bounding box (which will be anchored to the center)
		double centerX = (maxX + minX) / 2.0;
		// Example: vertices spanning x from 2 to 6 give center 4 and width 4.
		double centerY = (maxY + minY) / 2.0;
		
		// Now calculate the sizes of the box
		double width = maxX - minX;
		double height = maxY - minY;
		
		// Anchor 0.5, 0.5 makes the stored position the box center, matching centerX and centerY.
		return new RotatedRectangleShape(centerX, centerY, width, height, groupAngle, 0.5, 0.5);
	}
	
	/**
	 * Create an affine transform that will "unrotate" any rotated rectangle by the provided angle. An unrotated rectangle
	 * is a rectangle that has the same effective position, but its angle is zero afterwards. 
	 * 
	 * @param angleDegrees the angle to rotate each rectangle by, in degrees
	 * @return an affine transformation instance that will rotate rectangles by the provided angle
	 */
	private static AffineTransform createUnrotatedTransform(double angleDegrees) {
		AffineTransform transform = new AffineTransform();
		// Only a rotation about the origin; positions are made relative to the box center later,
		// by the group transform.
		transform.rotate(Math.toRadians(angleDegrees));
		return transform;
	}	
	
	/**
	 * Create an affine transform that will transform absolute coordinates into group relative coordinates, 
	 * meaning translate the provided position to origin (0, 0).
	 * 
	 * @param position the position to translate to origin (0, 0)
	 * @param angleDegrees the group angle, used to get rid of rotation
	 * @return an affine transformation transforming absolute to group coordinates
	 */
	private static AffineTransform createToGroupTransform(Point2D.Double position, double angleDegrees) {
		AffineTransform transform = new AffineTransform();
		transform.rotate(Math.toRadians(angleDegrees));
		// Concatenation applies this translation before the rotation, so the box center maps to
		// (0, 0). Example: angle 0 and center (10, 5) map (12, 5) to (2, 0).
		transform.translate(-position.x, -position.y);
		return transform;
	}
	
	/**
	 * Calculate the provided rectangles transformed by the provided AffineTransform.transform.
	 * 
	 * @param rectangles the source rectangles to transform
	 * @param transform the transform to apply on the position of the rectangles
	 * @param transformAngle the angle to subract from the final angle of all the transformed rectangles when setting their angle
	 * @return a list of all the transformed rectangles
	 */
	private static List<RotatedRectangleShape> calculateTransformedRectangles(List<RotatedRectangleShape> rectangles, AffineTransform transform, double transformAngle) {
		// Create the rotated rectangles
		List<RotatedRectangleShape> result = new ArrayList<>(rectangles.size());
		
		for (RotatedRectangleShape rectangle : rectangles) {
			// Only the position is transformed; width and height are copied since a rotation does
			// not change them.
			Point2D.Double leftPoint = new Point2D.Double(rectangle.getX(), rectangle.getY());
			
			// Apply transformation on the left point
			transform.transform(leftPoint, leftPoint);
			
			// Get the angle of the rectangle, adjusted for the group rotation
			double angleRelativeToGroup = rectangle.getAngleDegrees() - transformAngle;
			
			// Create the rotated rectangle from the data
			RotatedRectangleShape transformedRectangle = new RotatedRectangleShape(leftPoint.getX(), leftPoint.getY(),
				rectangle.getWidth(), rectangle.getHeight(), angleRelativeToGroup);
			
			// The unrounded rectangle is used for the bounding box calculation
			result.add(transformedRectangle);
		}
		
		// Left unrounded so the bounding box is computed from exact values.
		return result;
	}
	
	/**
	 * Calculate the grouped rectangles from the provided rectangles.
	 * 
	 * @param rectangles the absolute rectangles that must be transformed for the group
	 * @param toGroupTransform the transform to transform into group coords
	 * @param groupAngleDegrees the group angle to subract from the angle of each rectangle
	 * @param groupAnalysisPrecissionPlaces the precission to use for rounding each attribute.
	 * 		  Must be acceptable by {@link MathUtils#isAcceptableRoundPlaces} 
	 * @return the created grouped rectangles, unsorted
	 */
	private static List<GroupedRectangle> calculateGroupedRectangles(List<RotatedRectangleShape> rectangles, 
			AffineTransform toGroupTransform, double groupAngleDegrees, 
			int groupAnalysisPrecissionPlaces) {
		List<GroupedRectangle> result = new ArrayList<>(rectangles.size());
		
		for (RotatedRectangleShape rectangle : rectangles) {
			Point2D.Double leftPoint = new Point2D.Double(rectangle.getX(), rectangle.getY());

			// Apply a transformation to get rid of the group rotation, centering the rectangles to the group
			toGroupTransform.transform(leftPoint, leftPoint);

			// Get the angle of the rectangle, adjusted for the group rotation
			double angleRelativeToGroup = rectangle.getAngleDegrees() - groupAngleDegrees;

			// Determine the relative angle type of the rectangle
			RelativeAngleType relativeAngle = RelativeAngleType.determineBetweenDegrees(groupAngleDegrees, rectangle.getAngleDegrees());

			// Create the "raw", possibly not fully rounded, rotated rectangle from the data
			RotatedRectangleShape rawTransformedRectangle = new RotatedRectangleShape(leftPoint.getX(), leftPoint.getY(),
					rectangle.getWidth(), rectangle.getHeight(), angleRelativeToGroup);

			// Round the rotated rectangle
			RotatedRectangleShape roundedTransformedRectangle = rawTransformedRectangle.createRounded(groupAnalysisPrecissionPlaces);

			// Now create the grouped rectangle
			GroupedRectangle groupedRectangle = new GroupedRectangle(roundedTransformedRectangle, relativeAngle);

			// Add the rectangle to the final list (the list will then be wrapped into an unmodifiable list)
			result.add(groupedRectangle);
		}
		
		return result;
	}
	
	/**
	 * Check if the provided list of grouped rectangles constitute a uniform group.
	 * 
	 * @param groupedRectangles the grouped rectangles to check
	 * @return true is they constitute a uniform group, false otherwise
	 */
	private static boolean checkIsUniformGroup(List<GroupedRectangle> groupedRectangles) {
		// An empty group is uniform; any relative angle type whose isOther is false keeps the
		// group uniform.
		for (GroupedRectangle groupedRectangle : groupedRectangles) {
			RelativeAngleType relativeAngle = groupedRectangle.getRelativeAngleType();
			// Check for "isOther" is enough
			if (relativeAngle.isOther()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public RotatedRectangleShape getBoundingBoxInSourceCoords() {
		// Stored as an immutable instance, so it is returned without copying.
		return boundingBoxInSourceCoords;
	}

	@Override
	public List<GroupedRectangle> getGroupedRectangles() {
		return groupedRectangles;
	}

	@Override
	public AffineTransform getToGroupTransform() {
		// AffineTransform is mutable, so a copy keeps callers from altering the stored transform.
		return new AffineTransform(this.toGroupTransform);
	}

	@Override
	public AffineTransform getToSourceTransform() {
		return new AffineTransform(this.toSourceTransform);
	}
	
	@Override
	public boolean isUniform() {
		return this.uniform;
	}	

}
