package com.ixvitix.api.geometry;

import java.util.HashMap;
import java.util.Map;

/**
 * Relative angle between two segments.
 */
public enum RelativeAngleType
{
	INVERSE_RIGHT_NEGATIVE( -270. ),
	STRAIGHT_NEGATIVE( -180. ),
	RIGHT_NEGATIVE( -90. ),
	ZERO( 0. ),
	RIGHT( 90. ),
	STRAIGHT( 180. ),
	INVERSE_RIGHT( 270. ),
	OTHER( null );

	/**
	 * @return Angle value in degrees. Returns {@code null} if angle type is {@code OTHER}.
	 */
	public Double getCharacteristicAngleDegrees()
	{
		return characteristicAngleDegrees;
	}

	public boolean isParallel()
	{
		return this == ZERO || this == STRAIGHT || this == STRAIGHT_NEGATIVE;
	}

	public boolean isPerpendicular()
	{
		return this == RIGHT || this == INVERSE_RIGHT || this == RIGHT_NEGATIVE || this == INVERSE_RIGHT_NEGATIVE;
	}

	public boolean isOther()
	{
		return this == OTHER;
	}

	/**
	 * Finds a relative angle type matching the degree offset between the angles given as parameters.
	 * The angle between the parallel lines heading toward the right x direction would be zero.
	 * <p>
	 * Will use {@link Double#MIN_VALUE} as the precission threshold. 
	 * </p>
	 * <p>
	 * For example, passing (30, 120) -- that is, an angle of 30 degrees to an angle of 120 degrees
	 * -- would return {@link RelativeAngleType#RIGHT}.
	 * </p>
	 *
	 * @param angleDegrees1 Starting angle in degrees.
	 * @param angleDegrees2 End angle in degrees.
	 * @return Relative angle type corresponding to the given angles. Returns {@link RelativeAngleType#OTHER}
	 * if no other types match.
	 */
	public static RelativeAngleType determineBetweenDegrees( final double angleDegrees1, final double angleDegrees2 )
	{
		// Double.MIN_VALUE is the smallest positive double, so in practice only exact differences
		// match. The loop still catches a difference of -0.0, which the map misses.
		return determineBetweenDegrees( angleDegrees1, angleDegrees2, Double.MIN_VALUE );
	}

	/**
	 * Finds a relative angle type matching the degree offset between the angles given as parameters.
	 * The angle between the parallel lines heading toward the right x direction would be zero.
	 * <p>
	 * For example, passing (30, 120) -- that is, an angle of 30 degrees to an angle of 120 degrees
	 * -- would return {@link RelativeAngleType#RIGHT}.
	 * </p>
	 *
	 * @param angleDegrees1 Starting angle in degrees.
	 * @param angleDegrees2 End angle in degrees.
	 * @param precission If any of the defined (non-other) angles match the given angle within this
	 * tolerance, it will be returned. A value of 0.0 only accepts exact matches.
	 * @return Relative angle type corresponding to the given angles. Returns {@link RelativeAngleType#OTHER}
	 * if no other types match.
	 */
	public static RelativeAngleType determineBetweenDegrees( final double angleDegrees1, 
			final double angleDegrees2, double precission )
	{
		// Java's % keeps the dividend's sign, so each angle stays within (-360, 360) and the
		// difference, reduced the same way, within (-360, 360). (30, 120) gives 90, (120, 30) gives
		// -90, and (0, 450) gives 90.
		final double normalizedDegrees1 = angleDegrees1 % 360.;
		final double normalizedDegrees2 = angleDegrees2 % 360.;

		final double angleDifferenceDegrees = ( normalizedDegrees2 - normalizedDegrees1 ) % 360.;
		// Map keys compare with Double.equals, so only bit-identical differences hit. A difference
		// of -0.0 does not find ZERO here.
		final RelativeAngleType lookupResult = lookupMap.get( angleDifferenceDegrees );

		if( lookupResult != null )
		{
			return lookupResult;
		}

		for( RelativeAngleType type : DEFINED_ANGLES )
		{
			// The comparison is strict, so a precission of 0 never matches here; exact matches
			// come only from the map. NaN inputs end as OTHER.
			if( Math.abs(type.primitiveAngleDegrees - angleDifferenceDegrees) < precission )
			{
				return type;
			}
		}

		return OTHER;
	}

	RelativeAngleType( Double characteristicAngleDegrees )
	{
		this.characteristicAngleDegrees = characteristicAngleDegrees;
		// OTHER gets 0 here, but it is not in DEFINED_ANGLES, so the loop never returns it.
		this.primitiveAngleDegrees = characteristicAngleDegrees != null ? characteristicAngleDegrees.doubleValue() : 0.;
	}

	/** Can be null. */
	private Double characteristicAngleDegrees;

	/** Primitive value. Default 0 if current angle value is null. */
	private double primitiveAngleDegrees;

	private static final RelativeAngleType[] DEFINED_ANGLES = {
		INVERSE_RIGHT_NEGATIVE, STRAIGHT_NEGATIVE, RIGHT_NEGATIVE, ZERO, RIGHT, STRAIGHT, INVERSE_RIGHT
	};

	private static final Map<Double, RelativeAngleType> lookupMap = new HashMap<>();
	/**
	 * Runs after all constants and DEFINED_ANGLES exist. DEFINED_ANGLES must stay declared above
	 * this block.
	 */
	static
	{
		for( RelativeAngleType type : DEFINED_ANGLES )
		{
			lookupMap.put( type.characteristicAngleDegrees, type );
		}
	}
}
