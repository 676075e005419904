package com.ixvitix.api.geometry.agnostic;

/**
 * Simple snapshot of the parameters stored in an {@link AgnosticTransformationInput}.
 * 
 * 
 */
public class AgnosticTransformationInputSnapshot
{
	/**
	 * All fields are final, so a snapshot never changes after it is built.
	 */
	private final double locationParameter1;
	private final double locationParameter2;
	private final double sizeParameter1;
	private final double sizeParameter2;
	private final double rotationParameter;

	/**
	 * Creates a new snapshot from the supplied transformation input.
	 * 
	 * @param input the supplied transformation input
	 * 
	 */
	public AgnosticTransformationInputSnapshot(AgnosticTransformationInput input)
	{
		// Values are read once, in this order. Later setter calls on the input leave the snapshot
		// unchanged, so it keeps the state from before an edit. A null input fails here with a
		// NullPointerException.
		this.locationParameter1 = input.getLocationParameter1();
		this.locationParameter2 = input.getLocationParameter2();
		this.sizeParameter1 = input.getSizeParameter1();
		this.sizeParameter2 = input.getSizeParameter2();
		this.rotationParameter = input.getRotationParameter();
	}

	/**
	 * Returns the first location parameter at the time of creation.
	 * 
	 * @return the first location parameter at the time of creation.
	 */
	public double getLocationParameter1()
	{
		return locationParameter1;
	}

	/**
	 * Returns the second location parameter at the time of creation.
	 * 
	 * @return the second location parameter at the time of creation.
	 */
	public double getLocationParameter2()
	{
		return locationParameter2;
	}

	/**
	 * Returns the first size parameter at the time of creation.
	 * 
	 * @return the first size parameter at the time of creation.
	 */
	public double getSizeParameter1()
	{
		return sizeParameter1;
	}

	/**
	 * Returns the second size parameter at the time of creation.
	 * 
	 * @return the second size parameter at the time of creation.
	 */
	public double getSizeParameter2()
	{
		return sizeParameter2;
	}

	/**
	 * Returns the rotation parameter at the time of creation.
	 * 
	 * @return the rotation parameter at the time of creation.
	 */
	public double getRotationParameter()
	{
		return rotationParameter;
	}

}
