package com.ixvitix.api.geometry;

import java.beans.PropertyChangeListener;

public interface TransformationInput
{
	/**
	 * These property names equal the bean names of the getters and setters below, so change events
	 * can be matched against them.
	 */
	public static final String PROPERTY_TRANSLATION_X = "translationX";
	public static final String PROPERTY_TRANSLATION_Y = "translationY";
	public static final String PROPERTY_SCALE_X = "scaleX";
	public static final String PROPERTY_SCALE_Y = "scaleY";
	public static final String PROPERTY_ROTATION_DEGREES = "rotationDegrees";

	/**
	 * The ranges allowed for this input's translation, scale and rotation.
	 */
	public abstract TransformationConstraint getConstraint();

	public abstract double getTranslationX();

	public abstract void setTranslationX( double translationX );

	public abstract double getTranslationY();

	public abstract void setTranslationY( double translationY );

	/**
	 * Sets both axes in one call, as setScale does for scaling.
	 */
	public abstract void setTranslation( double translationX, double translationY );

	public abstract double getScaleX();

	public abstract void setScaleX( double scaleX );

	public abstract double getScaleY();

	public abstract void setScaleY( double scaleY );

	/**
	 * For scaleX and scaleY, 1.0 means no scaling.
	 */
	public abstract void setScale( double scaleX, double scaleY );

	public abstract double getRotationDegrees();

	public abstract void setRotationDegrees( double rotationDegrees );

	/**
	 * Sets translation, scale and rotation at once.
	 *
	 * @param translationX Translation in the x-axis.
	 * @param translationY Translation in the y-axis.
	 * @param scaleX Scaling in x direction. 1.0 = no scaling.
	 * @param scaleY Scaling in y direction. 1.0 = no scaling.
	 * @param rotationDegrees Rotation amount in degrees.
	 */
	public abstract void setInput( 
			double translationX, double translationY, 
			double scaleX, double scaleY, 
			double rotationDegrees 
	);

	public abstract void addPropertyChangeListener( PropertyChangeListener listener );

	public abstract void removePropertyChangeListener( PropertyChangeListener listener );

}
