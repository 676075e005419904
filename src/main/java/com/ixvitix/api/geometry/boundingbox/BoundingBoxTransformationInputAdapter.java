/*
 * Turns a relative transformation input into an absolute bounding box, reading and writing the
 * wrapped translation, scale and rotation as the box's top-left position, width, height and angle
 * relative to a fixed initial box. Getters add the translation or rotation to the initial value or
 * multiply the initial size by the scale, and setters invert that mapping before passing the
 * result on. A constraint adapter built from the same initial box supplies the matching ranges;
 * initialize, which create calls, attaches its listener, and destroy removes it.
 */
package com.ixvitix.api.geometry.boundingbox;

import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationInput;

import java.beans.PropertyChangeListener;

/**
 * Adapter for making a {@code BoundingBoxTransformationInput} out of a {@code
 * TransformationInput}.
 * 
 * 
 */
public class BoundingBoxTransformationInputAdapter implements BoundingBoxTransformationInput
{
	private final RotatedRectangleShape initialBoundingBox;
	private final TransformationInput adaptee;
	private final BoundingBoxTransformationConstraintAdapter constraint;

	public BoundingBoxTransformationInputAdapter(RotatedRectangleShape initialBoundingBox, 
			TransformationInput adaptee) 
	{
		this.initialBoundingBox = new RotatedRectangleShape(initialBoundingBox);
		this.adaptee = adaptee;
		// Built but not initialized here; its ranges stay null until initialize, so use create or
		// call initialize before reading ranges from getConstraint.
		this.constraint = new BoundingBoxTransformationConstraintAdapter(initialBoundingBox, adaptee.getConstraint());
	}

	public static BoundingBoxTransformationInputAdapter create(RotatedRectangleShape initialBoundingBox, 
			TransformationInput adaptee)
	{
		BoundingBoxTransformationInputAdapter adapter = new BoundingBoxTransformationInputAdapter(initialBoundingBox, adaptee);
		adapter.initialize();
		return adapter;
	}

	public void initialize()
	{
		constraint.initialize();
	}
	
	public void destroy()
	{
		constraint.destroy();
	}
	
	//---------------- BoundingBoxTransformationInput
	
	@Override
	public BoundingBoxTransformationConstraint getConstraint()
	{
		return constraint;
	}

	@Override
	public double getPositionX()
	{
		// Example: an initial x of 10 and a translation of 3 give a position of 13.
		return initialBoundingBox.getX() + adaptee.getTranslationX();
	}
	
	@Override
	public void setPositionX(double positionX)
	{
		adaptee.setTranslationX(positionToTranslationX(positionX));
	}
	
	private double positionToTranslationX(double positionX)
	{
		// Inverse of getPositionX: setting 25 with an initial x of 10 stores a translation of 15.
		return positionX - initialBoundingBox.getX();
	}

	@Override
	public double getPositionY()
	{
		return initialBoundingBox.getY() + adaptee.getTranslationY();
	}
	
	@Override
	public void setPositionY(double positionY)
	{
		adaptee.setTranslationY(positionToTranslationY(positionY));
	}
	
	private double positionToTranslationY(double positionY)
	{
		return positionY - initialBoundingBox.getY();
	}

	@Override
	public void setPosition(double positionX, double positionY)
	{
		adaptee.setTranslation(positionToTranslationX(positionX), positionToTranslationY(positionY));
	}

	@Override
	public double getWidth()
	{
		return initialBoundingBox.getWidth() * adaptee.getScaleX();
	}
	
	@Override
	public void setWidth(double width)
	{
		adaptee.setScaleX(widthToScaleX(width));
	}
	
	private double widthToScaleX(double width)
	{
		// Divides by the initial width, so setting 60 on an initial width of 40 stores a scale of
		// 1.5; an initial width of zero gives an infinite or NaN scale by double arithmetic.
		return width / initialBoundingBox.getWidth();
	}

	@Override
	public double getHeight()
	{
		return initialBoundingBox.getHeight() * adaptee.getScaleY();
	}
	
	@Override
	public void setHeight(double height)
	{
		adaptee.setScaleY(heightToScaleY(height));
	}
	
	private double heightToScaleY(double height)
	{
		return height / initialBoundingBox.getHeight();
	}

	@Override
	public void setSize(double width, double height)
	{
		adaptee.setScale(widthToScaleX(width), heightToScaleY(height));
	}

	@Override
	public double getAngleDegrees()
	{
		return initialBoundingBox.getAngleDegrees() + adaptee.getRotationDegrees();
	}
	
	@Override
	public void setAngleDegrees(double angleDegrees)
	{
		adaptee.setRotationDegrees(angleToRotationDegrees(angleDegrees));
	}

	private double angleToRotationDegrees(double angleDegrees)
	{
		// Example: an initial angle of 30 degrees and a requested 45 store a rotation of 15.
		return angleDegrees - initialBoundingBox.getAngleDegrees();
	}

	@Override
	public void setInput(double positionX, double positionY, double width, double height, double angleDegrees)
	{
		// Converts all five values with the same helpers as the single setters and hands them to
		// the adaptee in one setInput call.
		adaptee.setInput(
			positionToTranslationX(positionX), 
			positionToTranslationY(positionY), 
			widthToScaleX(width), 
			heightToScaleY(height), 
			angleToRotationDegrees(angleDegrees));
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		throw new UnsupportedOperationException("Events not supported yet");
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		throw new UnsupportedOperationException("Events not supported yet");
	}

}
