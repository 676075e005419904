/*
 * Exposes a bounding box constraint through the agnostic constraint interface by forwarding each
 * range query unchanged: position x and y become the location ranges, width and height the size
 * ranges, and the angle range in degrees the rotation range.
 */
package com.ixvitix.api.geometry.agnostic;

import com.ixvitix.api.geometry.boundingbox.BoundingBoxTransformationConstraint;
import com.ixvitix.api.range.DoubleRange;

/**
 * Adapter for making a {@code BoundingBoxTransformationConstraint} an {@code
 * AgnosticTransformationConstraint}.
 * 
 * 
 */
public class BoundingBoxAgnosticTransformationConstraintAdapter implements AgnosticTransformationConstraint
{
	private final BoundingBoxTransformationConstraint adaptee;

	/**
	 * Creates a new constraint adapter wrapping the supplied constraint.
	 * 
	 * @param adaptee the supplied constraint
	 */
	public BoundingBoxAgnosticTransformationConstraintAdapter(BoundingBoxTransformationConstraint adaptee)
	{
		// Checked only when assertions are enabled; otherwise a null adaptee fails later, at the
		// first range query.
		assert adaptee != null : "Null adaptee";
		this.adaptee = adaptee;
	}

	@Override
	public DoubleRange getLocationParameterRange1()
	{
		return adaptee.getPositionRangeX();
	}

	@Override
	public DoubleRange getLocationParameterRange2()
	{
		return adaptee.getPositionRangeY();
	}

	@Override
	public DoubleRange getSizeParameterRange1()
	{
		return adaptee.getWidthRange();
	}

	@Override
	public DoubleRange getSizeParameterRange2()
	{
		return adaptee.getHeightRange();
	}

	@Override
	public DoubleRange getRotationParameterRange()
	{
		return adaptee.getAngleDegreesRange();
	}

}
