package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path
 * "audio_drivers⟨n⟩.channels.channel⟨n⟩" . Supports the following values:
 * <ul>
 * <li>"active": channel active</li>
 * <li>"mapping": channel mapping, see CHANNEL_NOT_SET</li>
 * <li>"name": Name of the channel</li>
 * </ul>
 */
public class AudioDriverChannelPathBuilder extends StaticControlPathBuilder
{
    /**
     * The "active" path element.
     */
    public static final String ACTIVE_NAME = "active";

    /**
     * The "mapping" path element.
     */
    public static final String MAPPING_NAME = "mapping";

    /**
     * The "name" path element.
     */
    public static final String NAME_NAME = "name";

    /**
     * Flag to indicate a channel is not set in the configuration.
     */
    public static final int CHANNEL_NOT_SET = 0;

    /**
     * Path that notifies the active status of an audio channel.
     */
    private ControlPath active;

    /**
     * Path that indicates the channel mapping.
     */
    private ControlPath mapping;

    /**
     * Path that indicates the channel name.
     */
    private ControlPath name;

    /**
     * Creates a new instance that builds paths relative to the top of the path.
     */
    public AudioDriverChannelPathBuilder()
    {
        // Without a location, every getter below appends its value name at the top of the tree
        // instead of under a channel.
        super();
    }

    /**
     * Creates a new instance that builds paths relative to the provided location
     * path.
     *
     * @param location The location relative to this builder instance
     */
    public AudioDriverChannelPathBuilder(ControlPath location)
    {
        // Each getter appends only its own value name to this location, so the location must
        // already point at the channel itself.
        super(location);
    }

    /**
     * Gets the active path.
     *
     * @return The active path.
     */
    public ControlPath getActive()
    {
        // The path is built on the first call and cached. Every later call returns the same
        // instance, built from the location as it was at the first call.
        if (this.active == null)
        {
            // A location L yields L.active.
            this.active = this.getLocation().append(new ControlPathElement[]
                {
                    new ControlPathElementImpl(ACTIVE_NAME),
                });
        }

        return this.active;
    }

    /**
     * Gets the mapping path.
     *
     * @return The mapping path.
     */
    public ControlPath getMapping()
    {
        if (this.mapping == null)
        {
            // A mapping read from this path that equals CHANNEL_NOT_SET (0) means the channel is
            // not set in the configuration.
            this.mapping = this.getLocation().append(new ControlPathElement[]
                {
                    new ControlPathElementImpl(MAPPING_NAME),
                });
        }

        return this.mapping;
    }

    /**
     * Gets the name path.
     *
     * @return The name path.
     */
    public ControlPath getName()
    {
        if (this.name == null)
        {
            // This uses the same lazy caching as getActive. The "name" element is a sibling of
            // "active" and "mapping" under the same location.
            this.name = this.getLocation().append(new ControlPathElement[]
                {
                    new ControlPathElementImpl(NAME_NAME),
                });
        }

        return this.name;
    }
}
