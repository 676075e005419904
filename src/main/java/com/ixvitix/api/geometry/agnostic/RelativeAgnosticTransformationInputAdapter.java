/*
 * Presents a relative transformation input as an agnostic input: location parameters read and
 * write the translation components, size parameters the scale factors, and the rotation parameter
 * the rotation in degrees. Values pass through unchanged, so a size parameter here is a scale
 * factor such as 1.5 rather than an absolute width, unlike the bounding box variant.
 */
package com.ixvitix.api.geometry.agnostic;

import com.ixvitix.api.geometry.TransformationInput;

/**
 * Concrete implementation of an {@code AgnosticTransformationInput} adapter for wrapping
 * {@code TransformationInput}'s.
 * 
 * 
 */
public class RelativeAgnosticTransformationInputAdapter implements AgnosticTransformationInput
{
	private final TransformationInput adaptee;
	private final RelativeAgnosticTransformationConstraintAdapter constraintAdapter;

	/**
	 * Creates a new parameter adapter wrapping the supplied input
	 * 
	 * @param adaptee the supplied input
	 */
	public RelativeAgnosticTransformationInputAdapter(TransformationInput adaptee)
	{
		// Checked only with assertions enabled; without them a null adaptee fails on the
		// getConstraint call below.
		assert adaptee != null : "Null adaptee";
		this.adaptee = adaptee;

		// getConstraint returns this one adapter for the life of the object, tied to the
		// constraint obtained here.
		this.constraintAdapter = new RelativeAgnosticTransformationConstraintAdapter(adaptee.getConstraint());
	}

	@Override
	public AgnosticTransformationConstraint getConstraint()
	{
		return constraintAdapter;
	}

	@Override
	public double getLocationParameter1()
	{
		return adaptee.getTranslationX();
	}

	@Override
	public void setLocationParameter1(double locationParameter1)
	{
		adaptee.setTranslationX(locationParameter1);
	}

	@Override
	public double getLocationParameter2()
	{
		return adaptee.getTranslationY();
	}

	@Override
	public void setLocationParameter2(double locationParameter2)
	{
		adaptee.setTranslationY(locationParameter2);
	}

	@Override
	public double getSizeParameter1()
	{
		return adaptee.getScaleX();
	}

	@Override
	public void setSizeParameter1(double sizeParameter1)
	{
		adaptee.setScaleX(sizeParameter1);
	}

	@Override
	public double getSizeParameter2()
	{
		return adaptee.getScaleY();
	}

	@Override
	public void setSizeParameter2(double sizeParameter2)
	{
		adaptee.setScaleY(sizeParameter2);
	}

	@Override
	public double getRotationParameter()
	{
		return adaptee.getRotationDegrees();
	}

	@Override
	public void setRotationParamter(double rotationParameter)
	{
		adaptee.setRotationDegrees(rotationParameter);
	}

}
