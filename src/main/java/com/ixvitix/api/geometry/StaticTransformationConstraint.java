/*
 * Holds five DoubleRange limits for translation, scale and rotation, set once in the constructor
 * and returned unchanged by the getters. The references are final, so the listener methods have
 * nothing to report and drop their argument.
 */
package com.ixvitix.api.geometry;

import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeListener;

/**
 * Non-mutable constraint. Listeners are ignored as nothing ever changes.
 */
public class StaticTransformationConstraint implements TransformationConstraint
{
	public StaticTransformationConstraint( 
			final DoubleRange translationRangeX, final DoubleRange translationRangeY,
			final DoubleRange scaleRangeX, final DoubleRange scaleRangeY,
			final DoubleRange rotationRange 
			)
	{
		// These checks run only with assertions enabled; otherwise a null range is stored and
		// later returned by its getter.
		assert translationRangeX != null : "Null translation range X";
		assert translationRangeY != null : "Null translation range Y";
		assert scaleRangeX != null : "Null scale range X";
		assert scaleRangeY != null : "Null scale range Y";
		assert rotationRange != null : "Null rotation range";
		this.translationRangeX = translationRangeX;
		this.translationRangeY = translationRangeY;
		this.scaleRangeX = scaleRangeX;
		this.scaleRangeY = scaleRangeY;
		// The rotation argument becomes the degrees range returned by getRotationDegreesRange.
		this.rotationDegreesRange = rotationRange;
	}

	@Override
	public DoubleRange getTranslationRangeX()
	{
		return translationRangeX;
	}

	@Override
	public DoubleRange getTranslationRangeY()
	{
		return translationRangeY;
	}

	@Override
	public DoubleRange getScaleRangeX()
	{
		return scaleRangeX;
	}

	@Override
	public DoubleRange getScaleRangeY()
	{
		return scaleRangeY;
	}

	@Override
	public DoubleRange getRotationDegreesRange()
	{
		return rotationDegreesRange;
	}

	/**
	 * Nothing is stored, so add and remove calls need no pairing.
	 */
	@Override
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{

	}

	@Override
	public void removePropertyChangeListener( PropertyChangeListener listener )
	{

	}

	private final DoubleRange translationRangeX;
	private final DoubleRange translationRangeY;

	private final DoubleRange scaleRangeX;
	private final DoubleRange scaleRangeY;

	private final DoubleRange rotationDegreesRange;

}
