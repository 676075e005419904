package com.ixvitix.api.geometry.agnostic;

import com.ixvitix.api.range.DoubleRange;

/**
 * Ranges use the same units as the matching AgnosticTransformationInput parameters. The bounding
 * box adapter gives absolute position, size and angle ranges. The relative adapter gives
 * translation, scale and rotation ranges.
 */
public interface AgnosticTransformationConstraint
{

	/**
	 * Returns the constraint on the first location parameter (x-coordinate of position for example)
	 * 
	 * @return the constraint on the first location parameter (if present)
	 */
	public DoubleRange getLocationParameterRange1();

	/**
	 * Returns the constraint on the second location parameter (y-coordinate of position for example)
	 * 
	 * @return the constraint on the second location parameter (if present)
	 */
	public DoubleRange getLocationParameterRange2();

	/**
	 * Returns the constraint on the first size parameter (width of bounding box for example)
	 * 
	 * @return the constraint on the first size parameter (if present)
	 */
	public DoubleRange getSizeParameterRange1();

	/**
	 * Returns the constraint on the second size parameter (height of bounding box for example)
	 * 
	 * @return the constraint on the second size parameter (if present)
	 */
	public DoubleRange getSizeParameterRange2();

	/**
	 * Returns the constraint on the rotationparameter (angle of bounding box for example)
	 * 
	 * @return the constraint on the rotation parameter (if present)
	 */
	public DoubleRange getRotationParameterRange();

}
