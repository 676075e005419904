package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path "cue_system.mode_stacks.mode_stack⟨n⟩.playback.playback.playback_controls" . 
 * Supports the following values:
 * <ul>
 * <li>"command": CuePlaybackCommand</li>
 * </ul>
 */
public class CueStackPlaybackControlPathBuilder extends StaticControlPathBuilder
{
    // ---------- Constants

    /**
     * The "command" path element.
     */
	public static final String COMMAND_NAME = "command";

	// ---------- State

	/**
	 * The command path element.
	 */
    private ControlPath command;

    // ---------- Constructor/initialiser

    /**
     * Creates a new instance that builds paths relative to the top of the path.
     */
    public CueStackPlaybackControlPathBuilder()
    {
        super();
    }

    /**
     * Creates a new instance that builds paths relative to the provided location path.
     * @param location The location relative to this builder instance
     */
    public CueStackPlaybackControlPathBuilder(ControlPath location)
    {
        // The location is expected to end at "playback_controls", since only "command" is appended
        // to it.
        super(location);
    }

    // ---------- Implementation

    /**
     * Gets the command path.
     * @return The command path.
     */
	public ControlPath getCommand()
    {
        // The field stays null until the first call. After that, the cached path is returned on
        // every call.
        if (this.command == null)
        {
            // With a location of "...playback.playback_controls", this yields
            // "...playback.playback_controls.command".
            this.command = this.getLocation().append( new ControlPathElement[] { new ControlPathElementImpl(COMMAND_NAME) });
        }

        return this.command;
    }
}
