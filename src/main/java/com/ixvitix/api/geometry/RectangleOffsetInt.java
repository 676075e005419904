package com.ixvitix.api.geometry;

/**
 * Per-edge spacing of one cell in whole pixels. All four fields are final.
 */
public class RectangleOffsetInt
{
	private final int left;
	private final int right;
	private final int top;
	private final int bottom;

	public RectangleOffsetInt( int left, int right, int top, int bottom )
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public int getLeft()
	{
		return left;
	}

	public int getRight()
	{
		return right;
	}

	public int getTop()
	{
		return top;
	}

	public int getBottom()
	{
		return bottom;
	}
}
