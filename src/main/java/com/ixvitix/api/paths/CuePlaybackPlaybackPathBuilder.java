package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path "cue_system.playback.playback" .
 *
 * Supports the following values:
 *
 * <ul>
 * <li>"cue": Cue playback</li></ul>
 */
public class CuePlaybackPlaybackPathBuilder extends StaticControlPathBuilder
{
	// ---------- Constants

	/**
	 * The "cue" path element.
	 */
	public static final String CUE_NAME = "cue";

	// ---------- State

	/**
	 * Cue path.
	 */
	private ControlPath cue;

	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public CuePlaybackPlaybackPathBuilder()
	{
		// With no location, getCue() returns the single element "cue".
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location
	 * path.
	 *
	 * @param location The location relative to this builder instance
	 */
	public CuePlaybackPlaybackPathBuilder(ControlPath location)
	{
		super(location);
	}

	// ---------- Implementation

	/**
	 * Gets the cue path.
	 *
	 * @return The cue path.
	 */
	public ControlPath getCue()
	{
		// The path is built once on the first call. Later calls return the same instance.
		if (this.cue == null)
		{
			// With a location of "cue_system.playback.playback", this yields
			// "cue_system.playback.playback.cue".
			this.cue = this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(CUE_NAME),
				});
		}

		return this.cue;
	}
}
