package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;

/**
 * Builder for timecode offset paths that also carry a timecode.
 *
 * Supports the following values:
 *
 * <ul>
 * <li>"timecode": TimecodeData
 * </li>
 * </ul>
 */
public class BaseExtendedTimecodeOffsetPathBuilder extends BaseTimecodeOffsetPathBuilder
{
	/**
	 * This is appended as "timecode" under the same location used by the inherited "offset" and
	 * "type" paths.
	 */
	public static final String TIMECODE_NAME = "timecode";

	/**
	 * Path that notifies the timecode.
	 */
	private ControlPath timecode;


	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public BaseExtendedTimecodeOffsetPathBuilder()
	{
		// With no location, all three value paths are single elements at the top of the tree.
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location path.
	 * @param location The location relative to this builder instance
	 */
	public BaseExtendedTimecodeOffsetPathBuilder(ControlPath location)
	{
		super(location);
	}


	// ---------- Implementation

	/**
	 * Gets the timecode path.
	 * @return The timecode path.
	 */
	public ControlPath getTimecode()
	{
		// The path is built lazily on the first call. Later calls return the cached instance.
		if (this.timecode == null)
		{
			this.timecode = this.getLocation().append( new ControlPathElement[] {
					new ControlPathElementImpl(TIMECODE_NAME),
			});
		}

		return this.timecode;
	}
}
