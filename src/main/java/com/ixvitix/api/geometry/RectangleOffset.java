package com.ixvitix.api.geometry;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-edge spacing of one cell. All four fields are final, so an instance never changes after
 * construction.
 */
public class RectangleOffset
{
	/**
	 * Creates a list of per-cell offsets from combined offsets.
	 * <p>
	 * Combined offsets describe the amount of spacing between adjacent cells. The first
	 * {@code columns - 1} items are the offsets between adjacent columns, the remaining
	 * {@code rows - 1} items the offsets between adjacent rows. Each combined offset is split in
	 * half between the two neighbouring cells. When all offsets are whole pixels, an odd offset
	 * is split so that both halves stay whole pixels.
	 * </p>
	 * <p>
	 * The outer edges of the grid get an offset of zero, so a 1x1 grid has zero elements in
	 * {@code combined}.
	 * </p>
	 *
	 * @param columns Grid width.
	 * @param rows Grid height.
	 * @param combined Combined offsets between adjacent columns, followed by those between adjacent rows.
	 * @return List in row major order representing the grid,
	 * starting from the leftmost column of each row, continuing left to right, then top to bottom.
	 * @throws IllegalArgumentException When the length of {@code combined} 
	 * is not equal to {@code (columns - 1) + (rows - 1)}.
	 */
	public static List<RectangleOffset> combinedOffsetsToPerCellOffets( final int columns, final int rows, 
			final List<Double> combined )
			throws IllegalArgumentException
	{

		// A 1x1 grid expects zero items. A 3x2 grid expects 2 column gaps plus 1 row gap, 3 in
		// total.
		final int expected = (columns - 1) + (rows - 1);
		if( expected != combined.size() )
		{
			throw new IllegalArgumentException( "Mismatching arguments. Expected " + expected
					+ " items, got " + combined.size() + "." );
		}

		final int cellCount = columns * rows;
		final List<RectangleOffset> offsets = new ArrayList<>( cellCount );

		final List<Double> lefts = new ArrayList<>();

		final List<Double> rights = new ArrayList<>();

		final List<Double> tops = new ArrayList<>();

		final List<Double> bottoms = new ArrayList<>();

		// One fractional value anywhere turns off whole-pixel splitting for both axes. NaN also
		// counts as fractional, since NaN % 1 is NaN. A null element throws NullPointerException
		// on unboxing.
		boolean pixels = true;
		for( Double c : combined )
		{
			if( c % 1 != 0 )
			{
				pixels = false;
				break;
			}
		}

		// The first column's left edge and the last column's right edge are outer edges and stay
		// zero.
		lefts.add( 0. );
		final int lastRowCombinedOffsetIndex = columns - 1;

		// Gap i lies between column i and i + 1. Its left half becomes the left offset of column i
		// + 1, and its right half the right offset of column i.
		for( int i = 0; i < lastRowCombinedOffsetIndex; i++ )
		{
			Double combinedOffset = combined.get( i );
			double left = combinedOffset / 2;
			double right = combinedOffset / 2;

			if( pixels )
			{
				// Math.round keeps the sign, so -3 is odd too. onePixel follows the sign, so both
				// halves stay whole and still sum to the gap.
				boolean even = Math.round( combinedOffset ) % 2 == 0;
				if( !even )
				{
					final double onePixel = combinedOffset < 0 ? -1 : 1;
					left = (combinedOffset - onePixel) / 2;
					right = (combinedOffset - onePixel) / 2;

					// The extra pixel of the first gap goes to column 0; later gaps give it to the
					// column on their right. Three columns with gaps [5, 5] give lefts [0, 2, 3]
					// and rights [3, 2, 0].
					if( i == 0 )
					{
						right += onePixel;
					}
					else
					{
						left += onePixel;
					}
				}
			}

			lefts.add( left );
			rights.add( right );
		}
		rights.add( 0. );

		tops.add( 0. );

		// Rows are split the same way. The first gap's extra pixel goes to the bottom of row 0,
		// and later ones to the top of the row below.
		for( int i = lastRowCombinedOffsetIndex; i < combined.size(); i++ )
		{
			Double combinedOffset = combined.get( i );
			double top = combinedOffset / 2;
			double bottom = combinedOffset / 2;

			if( pixels )
			{
				boolean even = Math.round( combinedOffset ) % 2 == 0;
				if( !even )
				{
					final double onePixel = combinedOffset < 0 ? -1 : 1;
					top = (combinedOffset - onePixel) / 2;
					bottom = (combinedOffset - onePixel) / 2;
					if( i == lastRowCombinedOffsetIndex )
					{
						bottom += onePixel;
					}
					else
					{
						top += onePixel;
					}
				}
			}
			tops.add( top );
			bottoms.add( bottom );
		}
		bottoms.add( 0. );

		// Checked only when assertions are enabled.
		assert tops.size() == bottoms.size();
		assert tops.size() == rows;
		assert lefts.size() == rights.size();
		assert lefts.size() == columns;

		int currentRowIndex = 0;
		for( int i = 0; i < cellCount; i++ )
		{
			// Equivalent to i / columns for the row. Cells fill each row left to right before
			// moving down.
			int currentColumnIndex = i % columns;
			if( i > 0 && (i % columns == 0) )
			{
				currentRowIndex++;
			}

			offsets.add( new RectangleOffset(
						lefts.get( currentColumnIndex ), rights.get( currentColumnIndex ),
						tops.get( currentRowIndex ), bottoms.get( currentRowIndex ) )
			);
		}

		return offsets;
	}
	
	private static final Logger log = LoggerFactory.getLogger( RectangleOffset.class );

	public RectangleOffset()
	{
		this( 0, 0, 0, 0 );
	}

	public RectangleOffset( double left, double right, double top, double bottom )
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public RectangleOffset( RectangleOffset other )
	{
		this( other.left, other.right, other.top, other.bottom );
	}

	public RectangleOffset( RectangleOffset other, double scaleFactor )
	{
		this( other.getLeft() * scaleFactor, other.getRight() * scaleFactor, 
				other.getTop() * scaleFactor, other.getBottom() * scaleFactor );
	}

	/**
	 * Each edge is multiplied by scaleFactor, turning integer offsets into doubles.
	 */
	public RectangleOffset( RectangleOffsetInt ints, double scaleFactor )
	{
		this( ints.getLeft() * scaleFactor, ints.getRight() * scaleFactor, 
				ints.getTop() * scaleFactor, ints.getBottom() * scaleFactor );
	}

	public double getLeft()
	{
		return left;
	}

	public double getRight()
	{
		return right;
	}

	public double getTop()
	{
		return top;
	}

	public double getBottom()
	{
		return bottom;
	}

	public RectangleOffset copyRectangle()
	{
		final RectangleOffset orec = new RectangleOffset( this.left, this.right, this.top, this.bottom );
		return orec;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// Uses doubleToLongBits like equals, so NaN matches NaN while 0.0 and -0.0 differ.
		hash = 83 * hash + (int) (Double.doubleToLongBits( this.left ) ^ (Double.doubleToLongBits( this.left ) >>> 32));
		hash = 83 * hash + (int) (Double.doubleToLongBits( this.right ) ^ (Double.doubleToLongBits( this.right ) >>> 32));
		hash = 83 * hash + (int) (Double.doubleToLongBits( this.top ) ^ (Double.doubleToLongBits( this.top ) >>> 32));
		hash = 83 * hash + (int) (Double.doubleToLongBits( this.bottom ) ^ (Double.doubleToLongBits( this.bottom ) >>> 32));
		return hash;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
		{
			return true;
		}
		if( obj == null )
		{
			return false;
		}
		if( getClass() != obj.getClass() )
		{
			return false;
		}
		final RectangleOffset other = (RectangleOffset) obj;
		if( Double.doubleToLongBits( this.left ) != Double.doubleToLongBits( other.left ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.right ) != Double.doubleToLongBits( other.right ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.top ) != Double.doubleToLongBits( other.top ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( this.bottom ) != Double.doubleToLongBits( other.bottom ) )
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return "RectangleOffset{" + "left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + "}";
	}

	private final double left;
	private final double right;
	private final double top;
	private final double bottom;
}
