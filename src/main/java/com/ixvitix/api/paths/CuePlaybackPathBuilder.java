package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path "playback" .
 *
 * Supports the following values:
 *
 * <ul>
 * <li>"playback": Cue playback</li></ul>
 */
public class CuePlaybackPathBuilder extends StaticControlPathBuilder
{
	// ---------- Constants

	/**
	 * The "playback" path element.
	 */
	public static final String PLAYBACK_NAME = "playback";

	// ---------- State

	/**
	 * Cue playback path.
	 */
	private CuePlaybackPlaybackPathBuilder playback;

	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public CuePlaybackPathBuilder()
	{
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location
	 * path.
	 *
	 * @param location The location relative to this builder instance
	 */
	public CuePlaybackPathBuilder(ControlPath location)
	{
		// The playback child is appended to this location, so the location should not already
		// include it.
		super(location);
	}

	// ---------- Implementation

	/**
	 * Gets the playback path.
	 *
	 * @return The playback path.
	 */
	public CuePlaybackPlaybackPathBuilder getPlayback()
	{
		// The child builder is created on the first call and cached. Later calls share it and the
		// paths it caches.
		if (this.playback == null)
		{
			// A location ending in "playback" yields a child ending in "playback.playback". This
			// nesting of two equal names is intended.
			this.playback = new CuePlaybackPlaybackPathBuilder(this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(PLAYBACK_NAME),
				}));
		}

		return this.playback;
	}
}
