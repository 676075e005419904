package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path "cue_system.mode_stacks.mode_stack⟨n⟩.playback.options" . 
 * Supports the following values:
 * <ul>
 * <li>"always_wait_trigger": option</li>
 * <li>"tracking": option</li>
 * </ul>
 */
public class CueStackPlaybackOptionsPathBuilder extends StaticControlPathBuilder
{
    // ---------- Constants

    /**
     * The "always_wait_trigger" path element.
     */
    public static final String ALWAYS_WAIT_TRIGGER_NAME = "always_wait_trigger";

    /**
     * The "tracking" path element.
     */
    public static final String TRACKING_NAME = "tracking";

    // ---------- State

    /**
     * The "always_wait_trigger" path element.
     */
    private ControlPath alwaysWaitTrigger;

    /**
     * The "tracking" path element.
     */
    private ControlPath tracking;

    // ---------- Constructor/initialiser

    /**
     * Creates a new instance that builds paths relative to the top of the path.
     */
    public CueStackPlaybackOptionsPathBuilder()
    {
        super();
    }

    /**
     * Creates a new instance that builds paths relative to the provided location path.
     * @param location The location relative to this builder instance
     */
    public CueStackPlaybackOptionsPathBuilder(ControlPath location)
    {
        // Both option paths are appended directly under this location as siblings.
        super(location);
    }

    // ---------- Implementation

    /**
     * Gets the always_wait_trigger path.
     * @return The always_wait_trigger path.
     */
    public ControlPath getAlwaysWaitTrigger()
    {
        // The path is built lazily and cached independently of the "tracking" path. Either can be
        // requested first.
        if (this.alwaysWaitTrigger == null)
        {
            // With a location of "cue_system.mode_stacks.mode_stack⟨2⟩.playback.options", this
            // yields that location followed by ".always_wait_trigger".
            this.alwaysWaitTrigger = this.getLocation().append( new ControlPathElement[] { new ControlPathElementImpl(ALWAYS_WAIT_TRIGGER_NAME) });
        }

        return this.alwaysWaitTrigger;
    }

    /**
     * Gets the tracking path.
     * @return The tracking path.
     */
	public ControlPath getTracking()
    {
        // This uses the same lazy caching as getAlwaysWaitTrigger, in its own field.
        if (this.tracking == null)
        {
            // A location L yields "L.tracking".
            this.tracking = this.getLocation().append( new ControlPathElement[] { new ControlPathElementImpl(TRACKING_NAME) });
        }

        return this.tracking;
    }
}
