/*
 * Turns a constraint on relative translation, scale and rotation into absolute ranges for a
 * bounding box by anchoring each relative range at the initial box: position ranges are the
 * initial corner offset by the translation range, size ranges are the initial width and height
 * multiplied by the scale range, and the angle range is the initial angle offset by the rotation
 * range. The ranges are cached in fields, computed in initialize and recomputed one at a time when
 * the wrapped constraint fires a property change, with the listener registered until destroy is
 * called.
 */
package com.ixvitix.api.geometry.boundingbox;

import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.TransformationConstraint;
import com.ixvitix.api.range.DefaultDoubleRange;
import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Adapter for making a {@code BoundingBoxTransformationConstraint} out of a 
 * {@code TransformationConstraint}.
 * 
 * 
 */
public class BoundingBoxTransformationConstraintAdapter implements BoundingBoxTransformationConstraint
{
	/**
	 * Built from the supplied shape in the constructor; all five ranges are anchored at its x, y,
	 * width, height and angle.
	 */
	private final RotatedRectangleShape initialBoundingBox;
	private final TransformationConstraint adaptee;
	private final PropertyChangeListener adapteeListener;

	/**
	 * These cached ranges stay null until initialize runs, so the getters return null on an
	 * adapter built with the constructor alone; create does both steps.
	 */
	private DoubleRange positionRangeX;
	private DoubleRange positionRangeY;
	private DoubleRange widthRange;
	private DoubleRange heightRange;
	private DoubleRange angleDegreesRange;
	
	/**
	 * Creates a new constraint adapter for the supplied adaptee and initial bounding box. Be sure to 
	 * call {@code initialize} before using this.
	 * 
	 * @param initialBoundingBox The supplied initial bounding box.
	 * @param adaptee The supplied adaptee.
	 */
	public BoundingBoxTransformationConstraintAdapter(RotatedRectangleShape initialBoundingBox, 
			TransformationConstraint adaptee) 
	{
		this.initialBoundingBox = new RotatedRectangleShape(initialBoundingBox);
		this.adaptee = adaptee;
		// Held in a field so destroy can remove the exact instance that initialize registered.
		this.adapteeListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				onAdapteeEvent(evt);
			}
		};
	}

	public static BoundingBoxTransformationConstraintAdapter create(RotatedRectangleShape initialBoundingBox, 
			TransformationConstraint adaptee)
	{
		BoundingBoxTransformationConstraintAdapter adapter = new BoundingBoxTransformationConstraintAdapter(initialBoundingBox, adaptee);
		adapter.initialize();
		return adapter;
	}
		
	public void initialize()
	{
		adaptee.addPropertyChangeListener(adapteeListener);

		// Each range is derived from the adaptee's current range, so the cache matches the adaptee
		// when initialize returns.
		adaptPositionRangeX();
		adaptPositionRangeY();
		adaptWidthRange();
		adaptHeightRange();
		adaptAngleDegreesRange();
	}
	
	public void destroy()
	{
		adaptee.removePropertyChangeListener(adapteeListener);
	}
	
	private void adaptPositionRangeX() 
	{
		DoubleRange translationRangeX = adaptee.getTranslationRangeX();
		double initialX = initialBoundingBox.getX();		
		// Example: an initial x of 10 and a translation range of [-5, 20] give a position range of
		// [5, 30].
		positionRangeX = new DefaultDoubleRange(
			initialX + translationRangeX.getMinimum(), 
			initialX + translationRangeX.getMaximum());
	}
	
	private void adaptPositionRangeY() 
	{
		DoubleRange translationRangeY = adaptee.getTranslationRangeY();
		double initialY = initialBoundingBox.getY();		
		positionRangeY = new DefaultDoubleRange(
			initialY + translationRangeY.getMinimum(), 
			initialY + translationRangeY.getMaximum());
	}
	
	private void adaptWidthRange() 
	{		
		DoubleRange scaleRangeX = adaptee.getScaleRangeX();
		double initialWidth = initialBoundingBox.getWidth();		
		// Scaling multiplies rather than adds: an initial width of 40 with a scale range of [0.5,
		// 2] gives a width range of [20, 80].
		widthRange = new DefaultDoubleRange(
			initialWidth * scaleRangeX.getMinimum(), 
			initialWidth * scaleRangeX.getMaximum());
	}
	
	private void adaptHeightRange() 
	{
		DoubleRange scaleRangeY = adaptee.getScaleRangeY();
		double initialHeight = initialBoundingBox.getHeight();		
		heightRange = new DefaultDoubleRange(
			initialHeight * scaleRangeY.getMinimum(), 
			initialHeight * scaleRangeY.getMaximum());
	}
	
	private void adaptAngleDegreesRange() 
	{
		DoubleRange rotationDegreesRange = adaptee.getRotationDegreesRange();
		double initialAngleDegrees = initialBoundingBox.getAngleDegrees();		
		// Example: an initial angle of 30 with a rotation range of [-45, 45] gives an angle range
		// of [-15, 75] degrees.
		angleDegreesRange = new DefaultDoubleRange(
			initialAngleDegrees + rotationDegreesRange.getMinimum(), 
			initialAngleDegrees + rotationDegreesRange.getMaximum());
	}

	private void onAdapteeEvent(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		// Matches the adaptee's property names as literal strings and rebuilds only the one
		// affected range; any other property name is ignored, leaving every cached range as it
		// was.
		if ("translationRangeX".equals(propertyName))
		{
			adaptPositionRangeX();	
		}
		else if ("translationRangeY".equals(propertyName))
		{
			adaptPositionRangeY();	
		}
		else if ("scaleRangeX".equals(propertyName))
		{
			adaptWidthRange();	
		}
		else if ("scaleRangeY".equals(propertyName))
		{
			adaptHeightRange();	
		}
		else if ("rotationDegreesRange".equals(propertyName))
		{
			adaptAngleDegreesRange();	
		}
	}

	//---------------- BoundingBoxTransformationConstraint

	@Override
	public DoubleRange getPositionRangeX()
	{		
		// Returns the cached range rather than recomputing it, so it reflects the adaptee only as
		// of the last initialize or matching change event.
		return positionRangeX;
	}

	@Override
	public DoubleRange getPositionRangeY()
	{		
		return positionRangeY;
	}

	@Override
	public DoubleRange getWidthRange()
	{
		return widthRange; 

	}

	@Override
	public DoubleRange getHeightRange()
	{
		return heightRange;
	}

	@Override
	public DoubleRange getAngleDegreesRange()
	{
		return angleDegreesRange;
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
