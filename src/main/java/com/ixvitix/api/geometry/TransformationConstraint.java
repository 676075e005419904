/*
 * Declares the ranges within which translation, scale and rotation may vary, plus listener
 * registration so callers can follow changes to those ranges.
 */
package com.ixvitix.api.geometry;

import com.ixvitix.api.range.DoubleRange;

import java.beans.PropertyChangeListener;

/**
 * Defines allowed translation, scale and rotation ranges.
 */
public interface TransformationConstraint
{
	/**
	 * Each name matches a getter below in JavaBeans form; for example, getScaleRangeX gives
	 * scaleRangeX.
	 */
	public static final String PROPERTY_TRANSLATION_RANGE_X = "translationRangeX";
	public static final String PROPERTY_TRANSLATION_RANGE_Y = "translationRangeY";
	public static final String PROPERTY_SCALE_RANGE_X = "scaleRangeX";
	public static final String PROPERTY_SCALE_RANGE_Y = "scaleRangeY";
	public static final String PROPERTY_ROTATION_DEGREES_RANGE = "rotationDegreesRange";

	/**
	 * One shared instance with all five ranges set to DoubleRange.UNLIMITED. As a
	 * StaticTransformationConstraint, it ignores listeners.
	 */
	public static final TransformationConstraint UNCONSTRAINED = new StaticTransformationConstraint(
			DoubleRange.UNLIMITED,
			DoubleRange.UNLIMITED,
			DoubleRange.UNLIMITED,
			DoubleRange.UNLIMITED,
			DoubleRange.UNLIMITED
	);

	DoubleRange getTranslationRangeX();

	DoubleRange getTranslationRangeY();

	DoubleRange getScaleRangeX();

	DoubleRange getScaleRangeY();

	DoubleRange getRotationDegreesRange();

	void addPropertyChangeListener( PropertyChangeListener listener );

	void removePropertyChangeListener( PropertyChangeListener listener );
}
