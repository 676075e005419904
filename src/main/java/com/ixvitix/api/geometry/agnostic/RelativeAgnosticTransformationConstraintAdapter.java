package com.ixvitix.api.geometry.agnostic;

import com.ixvitix.api.geometry.TransformationConstraint;
import com.ixvitix.api.range.DoubleRange;

/**
 * Adapter for making a {@code TransformationConstraint} an {@code AgnosticTransformationConstraint}.
 * 
 * 
 */
public class RelativeAgnosticTransformationConstraintAdapter implements AgnosticTransformationConstraint
{
	private final TransformationConstraint adaptee;

	/**
	 * Creates a new constraint adapter wrapping the supplied constraint.
	 * 
	 * @param adaptee the supplied constraint
	 */
	public RelativeAgnosticTransformationConstraintAdapter(TransformationConstraint adaptee)
	{
		assert adaptee != null : "Null adaptee";
		this.adaptee = adaptee;
	}

	@Override
	public DoubleRange getLocationParameterRange1()
	{
		// These are translation offsets relative to the untransformed shape, not absolute
		// positions.
		return adaptee.getTranslationRangeX();
	}

	@Override
	public DoubleRange getLocationParameterRange2()
	{
		return adaptee.getTranslationRangeY();
	}

	@Override
	public DoubleRange getSizeParameterRange1()
	{
		// Size ranges here are scale factors, not lengths, unlike the bounding box constraint
		// adapter.
		return adaptee.getScaleRangeX();
	}

	@Override
	public DoubleRange getSizeParameterRange2()
	{
		return adaptee.getScaleRangeY();
	}

	@Override
	public DoubleRange getRotationParameterRange()
	{
		return adaptee.getRotationDegreesRange();
	}

}
