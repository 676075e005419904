package com.ixvitix.api.geometry.boundingbox;

import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeListener;

/**
 * Models the allowable ranges for the intrinsic parameters {@code (l,s,r)} of a bounding box
 * transformation.
 * 
 * 
 */
public interface BoundingBoxTransformationConstraint
{
	/**
	 * These are the event property names. Listeners dispatch by comparing these strings, so
	 * changing a value changes the event contract.
	 */
	public static final String PROPERTY_POSITION_RANGE_X = "positionRangeX";
	public static final String PROPERTY_POSITION_RANGE_Y = "positionRangeY";
	/**
	 * Width and height ranges are absolute lengths, not scale factors.
	 */
	public static final String PROPERTY_WIDTH_RANGE = "widthRange";
	public static final String PROPERTY_HEIGHT_RANGE = "heightRange";
	/**
	 * The angle range is in degrees, the same unit as getAngleDegrees of the input.
	 */
	public static final String PROPERTY_ANGLE_DEGREES_RANGE = "angleDegreesRange";

	/**
	 * Returns the allowable range for the x-coordinate of the top-left corner of the bounding box.
	 * 
	 * @return the allowable range for the x-coordinate of the top-left corner of the bounding box.
	 */
	public DoubleRange getPositionRangeX();

	/**
	 * Returns the allowable range for the y-coordinate of the top-left corner of the bounding box.
	 * 
	 * @return the allowable range for the y-coordinate of the top-left corner of the bounding box.
	 */
	public DoubleRange getPositionRangeY();

	/**
	 * Returns the allowable range on the width of the bounding box
	 * 
	 * @return the allowable range on the width of the bounding box.
	 */
	public DoubleRange getWidthRange();

	/**
	 * Returns the allowable range on the height of the bounding box
	 * 
	 * @return the allowable range on the height of the bounding box.
	 */
	public DoubleRange getHeightRange();

	/**
	 * Returns the allowable range on the rotation angle of the bounding box
	 * 
	 * @return the allowable range on the rotation angle of the bounding box.
	 */
	public DoubleRange getAngleDegreesRange();

	/**
	 * Adds a property change listener to this constraint
	 * 
	 * @param listener the property change listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a property change listener from this constraint
	 * 
	 * @param listener the property change listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
