package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path "audio_drivers⟨n⟩.info" . Supports the following
 * values:
 * <ul>
 * <li>"name": String - Driver name.</li>
 * </ul>
 */
public class AudioDriverInfoPathBuilder extends StaticControlPathBuilder
{
	// ---------- Constants

    /**
     * The "name" path element.
     */
    public static final String NAME_NAME = "name";

	// ---------- State

	/**
	 * Path of the driver's name.
	 */
	private ControlPath name;


	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public AudioDriverInfoPathBuilder()
	{
		// With no location, getName() returns a path made of the "name" element alone.
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location path.
	 * @param location The location relative to this builder instance
	 */
	public AudioDriverInfoPathBuilder(ControlPath location)
	{
		super(location);
	}


	// ---------- Implementation

	/**
	 * Gets the name path.
	 * @return The name path.
	 */
	public ControlPath getName()
	{
		// The path is created on the first call and kept. Repeated calls return the identical
		// ControlPath instance.
		if (this.name == null)
		{
			// With a location of "audio_drivers⟨0⟩.info", this gives "audio_drivers⟨0⟩.info.name".
			this.name = this.getLocation().append( new ControlPathElement[] { new ControlPathElementImpl(NAME_NAME) });
		}

		return this.name;
	}
}
