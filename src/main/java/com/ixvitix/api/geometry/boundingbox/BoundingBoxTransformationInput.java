package com.ixvitix.api.geometry.boundingbox;

import java.beans.PropertyChangeListener;

/**
 * Models the intrinsic parameters {@code l,s,r} for a bounding box transformation.
 * 
 * 
 */
public interface BoundingBoxTransformationInput
{
	/**
	 * These are event property names. Listeners dispatch on them, so implementations firing
	 * changes must use these exact strings.
	 */
	public static final String PROPERTY_POSITION_X = "positionX";
	public static final String PROPERTY_POSITION_Y = "positionY";
	public static final String PROPERTY_WIDTH = "width";
	public static final String PROPERTY_HEIGHT = "height";
	public static final String PROPERTY_ANGLE_DEGREES = "angleDegrees";

	/**
	 * Returns the parameter constraints associated with the bounding box transformation.
	 * 
	 * @return the parameter constraints associated with the bounding box transformation.
	 */
	public BoundingBoxTransformationConstraint getConstraint();

	/**
	 * Returns or sets the x-coordinate of the top-left corner of the bounding box.
	 */
	public double getPositionX();
	/**
	 * This is an absolute world coordinate. The adapter turns it into a translation by subtracting
	 * the initial corner.
	 */
	public void setPositionX(double position);

	/**
	 * Returns or sets the y-coordinate of the top-left corner of the bounding box.
	 */
	public double getPositionY();
	public void setPositionY(double position);

	/**
	 * Sets the top-left corner of the bounding box.
	 * 
	 * @param positionX the x-coordinate of the top-left corner of the bounding box.
	 * @param positionY the y-coordinate of the top-left corner of the bounding box.
	 */
	public void setPosition(double positionX, double positionY);

	/**
	 * Returns or sets the width of the bounding box.
	 */
	public double getWidth();
	/**
	 * This sets width alone. setSize sets width and height in one call on the wrapped input.
	 */
	public void setWidth(double width);

	/**
	 * Returns or sets the height of the bounding box.
	 */
	public double getHeight();
	/**
	 * This is an absolute length. Zero or negative values are not rejected by this interface.
	 */
	public void setHeight(double height);

	/**
	 * Sets the size of the bounding box.
	 * 
	 * @param width the width of the bounding box.
	 * @param height the height of the bounding box.
	 */
	public void setSize(double width, double height);

	/**
	 * Returns or sets the angle of the bounding box.
	 */
	public double getAngleDegrees();
	/**
	 * The angle is absolute and in degrees. The adapter subtracts the initial angle to get the
	 * relative rotation.
	 */
	public void setAngleDegrees(double angle);

	/**
	 * Sets all parameters for the bounding box.
	 * 
	 * @param positionX the x-coordinate of the top-left corner of the rotated bounding box.
	 * @param positionY the y-coordinate of the top-left corner of the rotated bounding box.
	 * @param width the width of the rotated bounding box.
	 * @param height the height of the rotated bounding box.
	 * @param angleDegrees the angle of the rotated bounding box.
	 */
	public void setInput(double positionX, double positionY, double width, double height, double angleDegrees);

	/**
	 * Adds a property change listener to this input
	 * 
	 * @param listener the property change listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a property change listener from this input
	 * 
	 * @param listener the property change listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
