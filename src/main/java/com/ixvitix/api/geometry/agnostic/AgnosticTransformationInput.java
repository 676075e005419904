package com.ixvitix.api.geometry.agnostic;

/**
 * Agnostic variant of {@code TransformationInput} for extension.
 * 
 * 
 * The location parameter provides indirect access to the x and y-components of the translation
 * vector using a notion of arbitrary location {@code l(w,t)} that depends on the wrapped
 * transformation. E.g. when wrapping a bounding box transformation, {@code l(w,t)} would describe
 * the top-left corner of the bounding box in world space.
 * 
 * 
 * Analogous for the second location parameter.
 * 
 * 
 * The size parameter provides indirect access to the x and y-components of the scaling transform as
 * sizes {@code s(w,t)} specific to the wrapped transformation. E.g., when wrapping a bounding box
 * transformation, rather than a component of the associated scaling transformation we could access
 * it's width.
 * 
 * 
 * The rotation parameter provides indirect access to {@code r(w,t)}
 * 
 * 
 * Using these parameters one can write {@code w' = t(w) with l(w,t').s(w,t').r(w,t')} ~ the
 * wrapped transformation applies adjustments of location parameter, size parameter and rotation
 * parameter to the corresponding {@code l(w,t),s(w,t)} and {@code r(w,t)}.
 * 
 * 
 */
public interface AgnosticTransformationInput
{
	/**
	 * Returns the wrapped constraint
	 * 
	 * @return the wrapped constraint
	 */
	public AgnosticTransformationConstraint getConstraint();

	/**
	 * Returns or sets the wrapped first location parameter (see class comment for details).
	 */
	public double getLocationParameter1();
	/**
	 * The value is in the wrapped transformation's own units. A bounding box adapter takes an
	 * absolute corner coordinate here, and a relative adapter takes a translation offset.
	 */
	public void setLocationParameter1(double locationParameter1);

	/**
	 * Returns or sets the wrapped second location parameter (see class comment for details).
	 */
	public double getLocationParameter2();
	public void setLocationParameter2(double locationParameter2);

	/**
	 * Returns or sets the wrapped first size parameter (see class comment for details).
	 */
	public double getSizeParameter1();
	/**
	 * For a bounding box adapter this is a width. For a relative adapter it is a scale factor.
	 */
	public void setSizeParameter1(double sizeParameter1);

	/**
	 * Returns or sets the wrapped second size parameter (see class comment for details).
	 */
	public double getSizeParameter2();
	public void setSizeParameter2(double sizeParameter2);

	/**
	 * Returns or sets the wrapped rotation parameter (see class comment for details).
	 */
	public double getRotationParameter();
	/**
	 * The rotation is in degrees for both shown adapters. The value is passed to the wrapped input
	 * unchanged.
	 */
	public void setRotationParamter(double rotationParameter);

}
