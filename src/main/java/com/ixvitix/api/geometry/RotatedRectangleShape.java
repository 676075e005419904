/*
 * Extends the unrotated rectangle with an angle stored in degrees. The copy constructor, copy,
 * rounding, equality, hash and string methods carry that angle along with the inherited position,
 * size and anchor offsets. Vertices are the superclass corners, each rotated about (x, y) by an
 * AffineTransform. Radians are only a conversion over the degree field.
 */
package com.ixvitix.api.geometry;

import com.ixvitix.api.util.MathUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle with rotation described by position, size, and angle in degrees. The rotation happens
 * around the (x, y) point.
 * <p>
 * Angles are not normalized, so values like 360 are kept as they are.
 * </p>
 */
public class RotatedRectangleShape extends RectangleShape
{
	public RotatedRectangleShape()
	{
		this( 0., 0., 0., 0., 0., 0., 0. );
	}

	public RotatedRectangleShape( RotatedRectangleShape other )
	{
		super( other );
		this.angleDegrees = other.angleDegrees;
	}

	public RotatedRectangleShape( 
			final double x, final double y,
			final double width, final double height,
			final double angleDegrees
	)
	{
		this( x, y, width, height, angleDegrees, 0., 0. );
	}

	public RotatedRectangleShape( 
			final double x, final double y,
			final double width, final double height,
			final double angleDegrees,
			final double anchorOffsetX, final double anchorOffsetY
	)
	{
		super( x, y, width, height, anchorOffsetX, anchorOffsetY );
		this.angleDegrees = angleDegrees;
	}

	/**
	 * Angle in degrees.
	 */
	public final double getAngleDegrees()
	{
		return angleDegrees;
	}

	public void setAngleDegrees( final double angleDegrees )
	{
		this.angleDegrees = angleDegrees;
	}

	/**
	 * Is calculated from {@link #getAngleDegrees()}, not persisted.
	 */
	public double getAngleRadians()
	{
		return Math.toRadians( getAngleDegrees() );
	}

	/**
	 * Sets the angle from a value in radians; it is stored in degrees.
	 */
	public void setAngleRadians( final double angleRadians )
	{
		setAngleDegrees( Math.toDegrees( angleRadians ) );
	}

	/**
	 * Vertices of the rectangle rotated around the (x, y) point.
	 */
	@Override
	public List<Point2D.Double> getVertices()
	{
		// These corners are already shifted by the anchor offsets, but the rotation below pivots
		// around (x, y) itself, not around a corner.
		final List<Point2D.Double> notRotatedVertices = super.getVertices();

		final double anchorX = this.getX();
		final double anchorY = this.getY();

		// The angle is negated, so positive angles rotate opposite to AffineTransform's direction.
		final AffineTransform rotationTx = AffineTransform.getRotateInstance( -getAngleRadians(), anchorX, 
				anchorY );

		final List<Point2D.Double> rotatedVertices = new ArrayList<>( notRotatedVertices.size() );
		// Example: x=y=0, width 2, height 1, no anchor, angle 90 turns corners
		// (0,0),(2,0),(2,1),(0,1) into about (0,0),(0,-2),(1,-2),(1,0), with tiny residue from
		// floating-point cos and sin.
		for( Point2D.Double notRotatedVertex : notRotatedVertices )
		{
			final Point2D.Double rotatedVertex = new Point2D.Double();
			rotationTx.transform( notRotatedVertex, rotatedVertex );
			rotatedVertices.add( rotatedVertex );
		}

		return rotatedVertices;

	}

	@Override
	public RotatedRectangleShape copy()
	{
		return new RotatedRectangleShape( this );
	}

	/**
	 * This overloads rather than overrides the superclass method, so it is chosen only when the
	 * argument's static type is RotatedRectangleShape. An argument typed as RectangleShape goes to
	 * the superclass method, which leaves this angle unchanged.
	 */
	public void copyFrom( RotatedRectangleShape other )
	{
		super.copyFrom( other );
		this.angleDegrees = other.angleDegrees;
	}

	@Override
	public RotatedRectangleShape createRounded( int places )
	{
		// The local's static type makes the call resolve to the RotatedRectangleShape overload of
		// roundInto, which also rounds the angle. Typed as RectangleShape, the result would keep
		// the default angle of 0.
		final RotatedRectangleShape result = new RotatedRectangleShape();
		roundInto( result, places );
		return result;
	}

	protected void roundInto( RotatedRectangleShape target, int places )
	{
		super.roundInto( target, places );
		target.angleDegrees = MathUtils.round( angleDegrees, places );
	}

	@Override
	public boolean equals( final Object obj )
	{
		if( obj == null )
		{
			return false;
		}

		// Exact class check that admits only this class and ImmutableRotatedRectangleShape, so a
		// plain RectangleShape or any other subclass compares unequal.
		if( obj.getClass() != RotatedRectangleShape.class 
				&& obj.getClass() != ImmutableRotatedRectangleShape.class )
		{
			return false;
		}

		final RotatedRectangleShape other = (RotatedRectangleShape) obj;
		if( !hasEqualPositionSizeAndAngle( other ) )
		{
			return false;
		}
		return true;
	}

	protected final boolean hasEqualPositionSizeAndAngle( final RotatedRectangleShape other )
	{
		if( !hasEqualPositionAndSize( other ) )
		{
			return false;
		}

		// Bitwise comparison, the same way the hash reads the field: NaN equals NaN, but 0.0 and
		// -0.0 differ.
		if( Double.doubleToLongBits( this.angleDegrees ) != Double.doubleToLongBits( other.angleDegrees ) )
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Starts from the superclass hash, so every field compared in equals also feeds the hash.
		int hash = super.hashCode();
		hash = 47 * hash + (int) (Double.doubleToLongBits( this.angleDegrees ) ^ (Double.doubleToLongBits( this.angleDegrees ) >>> 32));
		return hash;
	}

	@Override
	public String toString()
	{
		return "RRS{" + buildPositionSizeAndAngleString() + "}";
	}

	protected final String buildPositionSizeAndAngleString()
	{
		return buildPositionAndSizeString() + ", angleDeg=" + angleDegrees;
	}

	private double angleDegrees;
}
