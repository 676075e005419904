package com.ixvitix.api.geometry;

import com.ixvitix.api.util.MathUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rectangle described by position and size without rotation. Rotation can be optionally added with
 * {@link RotatedRectangleShape}'s functionality.
 */
public class RectangleShape
{
	private static final Logger log = LoggerFactory.getLogger( RectangleShape.class );

	/**
	 * Offset for anchoring the rect center instead of for example upper left corner.
	 */
	public static final double CENTER_ANCHOR_OFFSET = 0.5;

	public RectangleShape()
	{
		this( 0., 0., 0., 0., 0., 0. );
	}

	/**
	 * Copies all six fields, including the anchor offsets.
	 */
	public RectangleShape( RectangleShape other )
	{
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
		this.anchorOffsetX = other.anchorOffsetX;
		this.anchorOffsetY = other.anchorOffsetY;
	}

	public RectangleShape( double x, double y, double width, double height )
	{
		this( x, y, width, height, 0., 0. );
	}

	public RectangleShape( 
			final double x, final double y, final double width, final double height,
			final double anchorOffsetX, final double anchorOffsetY
	)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.anchorOffsetX = anchorOffsetX;
		this.anchorOffsetY = anchorOffsetY;
	}

	/**
	 * Center/theoretical defining point's x coordinate.
	 *
	 * @see #getOffsettedX() .
	 */
	public final double getX()
	{
		return x;
	}

	public void setX( final double x )
	{
		this.x = x;
	}

	/**
	 * Center/theoretical defining point's y coordinate.
	 *
	 * @see #getOffsettedY() .
	 */
	public final double getY()
	{
		return y;
	}

	public void setY( final double y )
	{
		this.y = y;
	}

	public final double getWidth()
	{
		return width;
	}

	public void setWidth( final double width )
	{
		this.width = width;
	}

	public final double getHeight()
	{
		return height;
	}

	public void setHeight( final double height )
	{
		this.height = height;
	}

	/**
	 * Offset for corresponding x coordinate. Can be used for positioning the visual itself
	 * with respect to the position.
	 *
	 * @return Current value of x offset, as a fraction of the width.
	 */
	public final double getAnchorOffsetX()
	{
		return anchorOffsetX;
	}

	public void setAnchorOffsetX( double anchorOffsetX )
	{
		this.anchorOffsetX = anchorOffsetX;
	}

	/**
	 * Offset for corresponding y coordinate.
	 *
	 * @see #getAnchorOffsetX()
	 * @return Current value of y offset, as a fraction of the height.
	 */
	public double getAnchorOffsetY()
	{
		return anchorOffsetY;
	}

	public void setAnchorOffsetY( double anchorOffsetY )
	{
		this.anchorOffsetY = anchorOffsetY;
	}

	/**
	 * Offsetted x coordinate for non-rotated and non-scaled bound rectangle using the anchor offsets.
	 *
	 * @return {@code getX() + anchorOffsetX * width }.
	 */
	public double getOffsettedX()
	{
		return this.getX() + this.getAnchorOffsetX() * this.getWidth();
	}

	/**
	 * Offsetted y coordinate for non-rotated and non-scaled bound rectangle using the anchor offsets.
	 *
	 * @return {@code getY() + anchorOffsetY * height }.
	 */
	public double getOffsettedY()
	{
		return this.getY() + this.getAnchorOffsetY() * this.getHeight();
	}

	/**
	 * @return {@code new Point2D.Double(this.x, this.y)}.
	 */
	public Point2D.Double getPosition()
	{
		return new Point2D.Double( this.x, this.y );
	}

	/**
	 * @return {@code new DoubleDimension2D( this.width, this.height )}.
	 */
	public DoubleDimension2D getSize()
	{
		return new DoubleDimension2D( this.width, this.height );
	}

	/**
	 * Returns a new rect having equal properties as {@code this}.
	 *
	 * @return Copy of {@code this}.
	 */
	public RectangleShape copy()
	{
		return new RectangleShape( this );
	}

	/**
	 * Copies the properties of the parameter object to this rect object.
	 * No objects are created -- identical to manually copying each property one by one.
	 *
	 * @param other Object to copy the properties from.
	 */
	public void copyFrom( RectangleShape other )
	{
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
		this.anchorOffsetX = other.anchorOffsetX;
		this.anchorOffsetY = other.anchorOffsetY;
	}

	/**
	 * Creates a new mutable rect with the position and size of {@code this} rounded.
	 * Anchor offsets of the new rect are left at zero.
	 *
	 * @param places Decimal places for rounding.
	 * @return New rounded rect.
	 * @see #roundInto(RectangleShape target, int places)
	 */
	public RectangleShape createRounded( int places )
	{
		final RectangleShape result = new RectangleShape();
		// The static type RectangleShape selects the base roundInto, which rounds only position
		// and size.
		roundInto( result, places );
		return result;
	}

	/*
	 * Subclasses overload this for their own type; the overload is picked by the target's static type,
	 * like in RotatedRectangleShape.
	 */
	protected void roundInto( RectangleShape target, int places )
	{
		// Anchor offsets are not written, so the target keeps whatever anchors it already had.
		target.x = MathUtils.round( x, places );
		target.y = MathUtils.round( y, places );
		target.width = MathUtils.round( width, places );
		target.height = MathUtils.round( height, places );
	}

	public List<Point2D.Double> getVertices()
	{
		final List<Point2D.Double> vertices = new ArrayList<>();
		// The anchor moves the first corner back by a fraction of the size. With x = 10, width = 4
		// and anchorOffsetX = 0.5, the corner is at 8 and the shape spans 8 to 12.
		final double leftBottomPointX = x - anchorOffsetX * width;
		final double leftBottomPointY = y - anchorOffsetY * height;

		// The four corners go in this order: first corner, then +width along x, then the opposite
		// corner, then +height along y only. A new list is built on each call.
		vertices.add( new Point2D.Double( leftBottomPointX, leftBottomPointY ) );
		vertices.add( new Point2D.Double( leftBottomPointX + width, leftBottomPointY ) );
		vertices.add( new Point2D.Double( leftBottomPointX + width, leftBottomPointY + height ) );
		vertices.add( new Point2D.Double( leftBottomPointX, leftBottomPointY + height ) );

		return vertices;
	}

	@Override
	public boolean equals( final Object obj )
	{
		if( obj == null )
		{
			return false;
		}
		// Requires an exact class match, so a RectangleShape never equals a subclass instance,
		// even with the same fields.
		if( getClass() != obj.getClass() )
		{
			return false;
		}
		final RectangleShape other = (RectangleShape) obj;
		if( !hasEqualPositionAndSize( other ) )
		{
			return false;
		}
		return true;
	}

	protected final boolean hasEqualPositionAndSize( final RectangleShape other )
	{
		// Despite the name, anchor offsets are compared too. Bit comparison makes NaN equal NaN
		// and makes 0.0 differ from -0.0, matching hashCode.
		if( Double.doubleToLongBits( this.x ) != Double.doubleToLongBits( other.x ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.y ) != Double.doubleToLongBits( other.y ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.width ) != Double.doubleToLongBits( other.width ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.height ) != Double.doubleToLongBits( other.height ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.anchorOffsetX ) != Double.doubleToLongBits( other.anchorOffsetX ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.anchorOffsetY ) != Double.doubleToLongBits( other.anchorOffsetY ) )
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// Hashes the same six fields that equals compares. The fields are mutable, so changing a
		// shape while it is a key in a hash collection leaves it unreachable there.
		hash = 67 * hash + (int) (Double.doubleToLongBits( this.x ) ^ (Double.doubleToLongBits( this.x ) >>> 32));
		hash = 67 * hash + (int) (Double.doubleToLongBits( this.y ) ^ (Double.doubleToLongBits( this.y ) >>> 32));
		hash = 67 * hash + (int) (Double.doubleToLongBits( this.width ) ^ (Double.doubleToLongBits( this.width ) >>> 32));
		hash = 67 * hash + (int) (Double.doubleToLongBits( this.height ) ^ (Double.doubleToLongBits( this.height ) >>> 32));
		hash = 67 * hash + (int) (Double.doubleToLongBits( this.anchorOffsetX ) ^ (Double.doubleToLongBits( this.anchorOffsetX ) >>> 32));
		hash = 67 * hash + (int) (Double.doubleToLongBits( this.anchorOffsetY ) ^ (Double.doubleToLongBits( this.anchorOffsetY ) >>> 32));
		return hash;
	}

	@Override
	public String toString()
	{
		return "RS{" + buildPositionAndSizeString() + "}";
	}

	protected final String buildPositionAndSizeString()
	{
		// Shared with subclasses so their toString keeps the same field layout.
		return "x=" + x + ", y=" + y + ", (ax=" + anchorOffsetX + ", ay=" + anchorOffsetY + ")"
				+ ", w=" + width + ", h=" + height;
	}

	/**
	 * Center/theoretical defining point's x coordinate. See {@link #getOffsettedX()
	 * } and {@link #getOffsettedY() } for more explanation in the current context.
	 */
	private double x;

	/**
	 * Read {@link #x}'s documentation.
	 */
	private double y;

	private double width;

	private double height;

	/**
	 * Anchor offset for {@link #x}, as a fraction of the width.
	 */
	private double anchorOffsetX;

	/**
	 * @see #anchorOffsetX
	 */
	private double anchorOffsetY;
}
