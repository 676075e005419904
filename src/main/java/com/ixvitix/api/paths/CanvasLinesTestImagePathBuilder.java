package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;

/**
 * Builder for the JSON path "canvas1.test_images.lines" . Supports the
 * following values:
 * <ul>
 * <li>"horizontal"
 * <li>"vertical"
 * <li>"diagonal_45" - lines at a 45 degree angle
 * <li>"diagonal_135" - lines at a 135 degree angle
 * </ul>
 */
public class CanvasLinesTestImagePathBuilder extends SimpleTestImagePathBuilder
{
	// ---------- Constants

	/**
	 * The "horizontal" path element.
	 */
	public static final String HORIZONTAL_NAME = "horizontal";

	/**
	 * The "vertical" path element.
	 */
	public static final String VERTICAL_NAME = "vertical";

	/**
	 * The "diagonal_45" path element.
	 */
	public static final String DIAGONAL_45_NAME = "diagonal_45";

	/**
	 * The "diagonal_135" path element.
	 */
	public static final String DIAGONAL_135_NAME = "diagonal_135";

	// ---------- State

	/**
	 * Path for horizontal lines test image.
	 */
	private ControlPath horizontal;

	/**
	 * Path for vertical lines test image.
	 */
	private ControlPath vertical;

	/**
	 * Path for diagonal_45 lines test image.
	 */
	private ControlPath diagonal45;

	/**
	 * Path for diagonal_135 lines test image.
	 */
	private ControlPath diagonal135;

	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public CanvasLinesTestImagePathBuilder()
	{
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location
	 * path.
	 *
	 * @param location The location relative to this builder instance
	 */
	public CanvasLinesTestImagePathBuilder(ControlPath location)
	{
		// All four line paths below are appended to this location, one element each.
		super(location);
	}

	// ---------- Implementation

	/**
	 * Gets the horizontal path.
	 *
	 * @return The horizontal path.
	 */
	public ControlPath getHorizontal()
	{
		// Each line variant has its own field, so each is built on its first call and then
		// returned unchanged.
		if (this.horizontal == null)
		{
			// With a location of "canvas1.test_images.lines", this yields
			// "canvas1.test_images.lines.horizontal".
			this.horizontal = this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(HORIZONTAL_NAME),
				});
		}

		return this.horizontal;
	}

	/**
	 * Gets the vertical path.
	 *
	 * @return The vertical path.
	 */
	public ControlPath getVertical()
	{
		if (this.vertical == null)
		{
			// The "vertical" element is a sibling of "horizontal". Both paths are cached
			// independently.
			this.vertical = this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(VERTICAL_NAME),
				});
		}

		return this.vertical;
	}

	/**
	 * Gets the diagonal45 path.
	 *
	 * @return The diagonal45 path.
	 */
	public ControlPath getDiagonal45()
    {
        // The angle is part of the element name, so 45 and 135 degrees are two separate values
        // rather than one value with a parameter.
        if (this.diagonal45 == null)
        {
            this.diagonal45 = this.getLocation().append(new ControlPathElement[]
                {
                    new ControlPathElementImpl(DIAGONAL_45_NAME),
                });
        }

        return this.diagonal45;
    }

    /**
     * Gets the diagonal135 path.
     *
     * @return The diagonal135 path.
     */
    public ControlPath getDiagonal135()
    {
        if (this.diagonal135 == null)
        {
            // This has a separate field from diagonal45, so the two angled paths never share a
            // cached instance.
            this.diagonal135 = this.getLocation().append(new ControlPathElement[]
                {
                    new ControlPathElementImpl(DIAGONAL_135_NAME),
                });
        }

        return this.diagonal135;
    }
}
