package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for timecode offset paths.
 *
 * Supports the following values:
 *
 * <ul>
 * <li>"offset": timecode offset</li>
 * <li>"type": timecode type</li>
 * </ul>
 */
public class BaseTimecodeOffsetPathBuilder extends StaticControlPathBuilder
{
	// ---------- Constants

	public static final String OFFSET_NAME = "offset";
	/**
	 * Both names are appended directly under the location. A location L gives "L.offset" and
	 * "L.type".
	 */
	public static final String TYPE_NAME = "type";

	// ---------- State

	/**
	 * Path that notifies the timecode offset.
	 */
	private ControlPath offset;

	/**
	 * Path that notifies the timecode type.
	 */
	private ControlPath type;

	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public BaseTimecodeOffsetPathBuilder()
	{
		// With no location, getOffset() and getType() return one-element paths.
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location
	 * path.
	 *
	 * @param location The location relative to this builder instance
	 */
	public BaseTimecodeOffsetPathBuilder(ControlPath location)
	{
		super(location);
	}

	// ---------- Implementation

	/**
	 * Gets the offset path.
	 *
	 * @return The offset path.
	 */
	public ControlPath getOffset()
	{
		// The field stays null until the first call, so the path exists only once this getter has
		// run. After that the same instance is returned.
		if (this.offset == null)
		{
			this.offset = this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(OFFSET_NAME),
				});
		}

		return this.offset;
	}

	/**
	 * Gets the type path.
	 *
	 * @return The type path.
	 */
	public ControlPath getType()
	{
		if (this.type == null)
		{
			// This uses the same lazy caching as getOffset. The two paths are independent siblings
			// and do not depend on each other being built.
			this.type = this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(TYPE_NAME),
				});
		}

		return this.type;
	}
}
