package com.ixvitix.api.geometry.rectangle;

import com.ixvitix.api.geometry.RotatedRectangleShape;

/**
 * Part of the api.gemeotry.rectangle classes that hold the interface for controlling
 * the textbox and images, i.e. the drag, rotate and resize drag controls.
 */
public class RectangleResizeResults {
	
	// final layer representation of change of resizing
	private final RotatedRectangleShape shape;
	
	// changed mouse position X 
	private final double widthChange;
	// changed mouse position Y
	private final double heightChange;
	
	/**
	 * Constructor.
	 * @param shape represents new shape.
	 * @param widthChange how the mouse position has changed in x direction
	 * @param heightChange  how the mouse position has changed in y direction
	 */
	public RectangleResizeResults(RotatedRectangleShape shape, double widthChange, double heightChange) {
		// Stores the shape reference as passed, with no copy and no null check.
		this.shape = shape;
		this.widthChange = widthChange;
		this.heightChange = heightChange;
	}
	

	/**
	 * Returns new resized shape as result.
	 * @return the resized shape.
	 */
	public RotatedRectangleShape getShape() {
		return this.shape;
	}
	
	/**
	 * Return change of x position.
	 * @return change in x direction. 
	 */
	public double getWidthChange() {
		// This is the mouse movement on x, not a difference computed here from the shape's width.
		return widthChange;
	} 
	
	/**
	 * Returns change of y position.
	 * @return change in y direction.
	 */
	public double getHeightChange() {
		return heightChange;
	}

}
