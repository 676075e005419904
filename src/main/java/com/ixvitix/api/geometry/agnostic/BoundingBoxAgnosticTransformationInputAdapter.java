/*
 * Presents a bounding box input as an agnostic input, so code written against location, size and
 * rotation parameters can read and write the box's top-left position, width, height and angle in
 * degrees. Every getter and setter forwards directly to the wrapped input with no conversion, and
 * constraint queries go through a matching constraint adapter.
 */
package com.ixvitix.api.geometry.agnostic;

import com.ixvitix.api.geometry.boundingbox.BoundingBoxTransformationInput;

/**
 * Concrete implementation of an {@code AgnosticTransformationInput} adapter for wrapping
 * {@code BoundingBoxTransformationInput}'s.
 * 
 * 
 */
public class BoundingBoxAgnosticTransformationInputAdapter implements AgnosticTransformationInput
{
	private final BoundingBoxTransformationInput adaptee;
	/**
	 * Built once in the constructor, so getConstraint returns this same adapter for the object's
	 * whole life, wrapping the constraint obtained at construction.
	 */
	private final BoundingBoxAgnosticTransformationConstraintAdapter constraintAdapter;

	/**
	 * Creates a new parameter adapter wrapping the supplied input
	 * 
	 * @param adaptee the supplied input
	 */
	public BoundingBoxAgnosticTransformationInputAdapter(BoundingBoxTransformationInput adaptee)
	{
		// Checked only with assertions enabled; without them a null adaptee throws at the
		// getConstraint call below.
		assert adaptee != null : "Null adaptee";
		this.adaptee = adaptee;

		this.constraintAdapter = new BoundingBoxAgnosticTransformationConstraintAdapter(adaptee.getConstraint());
	}

	@Override
	public AgnosticTransformationConstraint getConstraint()
	{
		return constraintAdapter;
	}

	@Override
	public double getLocationParameter1()
	{
		return adaptee.getPositionX();
	}

	@Override
	public void setLocationParameter1(double locationParameter1)
	{
		adaptee.setPositionX(locationParameter1);
	}

	@Override
	public double getLocationParameter2()
	{
		return adaptee.getPositionY();
	}

	@Override
	public void setLocationParameter2(double locationParameter2)
	{
		adaptee.setPositionY(locationParameter2);
	}

	@Override
	public double getSizeParameter1()
	{
		return adaptee.getWidth();
	}

	@Override
	public void setSizeParameter1(double sizeParameter1)
	{
		adaptee.setWidth(sizeParameter1);
	}

	@Override
	public double getSizeParameter2()
	{
		return adaptee.getHeight();
	}

	@Override
	public void setSizeParameter2(double sizeParameter2)
	{
		adaptee.setHeight(sizeParameter2);
	}

	@Override
	public double getRotationParameter()
	{
		return adaptee.getAngleDegrees();
	}

	@Override
	public void setRotationParamter(double rotationParameter)
	{
		adaptee.setAngleDegrees(rotationParameter);
	}

}
