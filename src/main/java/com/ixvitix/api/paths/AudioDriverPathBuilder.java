package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder for the JSON path "audio_drivers⟨n⟩" . Supports the following values:
 * <ul>
 * <li>"info": AudioDriverInfo . Information attributes about the audio driver.
 * </li>
 * <li>"channels.channel⟨n⟩": AudioDriverChannel . A channel declared by the
 * driver.</li>
 * </ul>
 */
public class AudioDriverPathBuilder extends StaticControlPathBuilder
{
    /**
     * The "info" path element.
     */
    public static final String INFO_NAME = "info";

    /**
     * The "channel" base path element name.
     */
    public static final String CHANNEL_BASE_NAME = "channel";

    /**
     * The channels collection path element.
     */
    public static final String CHANNELS_COLLECTION_NAME = "channels";

    /**
     * Builder for the info path.
     */
    private AudioDriverInfoPathBuilder info;

    /**
     * Builders for channel paths, keyed by channel index.
     */
    private final Map<Integer, AudioDriverChannelPathBuilder> channels = Collections.synchronizedMap(new HashMap<Integer, AudioDriverChannelPathBuilder>());

    /**
     * Channels collection path.
     */
    private ControlPath channelsPath;

    /**
     * Creates a new instance that builds paths relative to the top of the path.
     */
    public AudioDriverPathBuilder()
    {
        super();
    }

    /**
     * Creates a new instance that builds paths relative to the provided location
     * path.
     *
     * @param location The location relative to this builder instance
     */
    public AudioDriverPathBuilder(ControlPath location)
    {
        super(location);
    }

    /**
     * Gets the info path.
     *
     * @return The info path.
     */
    public AudioDriverInfoPathBuilder getInfo()
    {
        // The info builder is created once and reused, so callers also share the paths that
        // builder caches.
        if (this.info == null)
        {
            // The child is rooted at this driver's location plus "info", so its getName() resolves
            // to "info.name" below this driver.
            this.info = new AudioDriverInfoPathBuilder(
                this.getLocation().append(new ControlPathElement[]
                    {
                        new ControlPathElementImpl(INFO_NAME),
                    }));
        }

        return this.info;
    }

    /**
     * Gets the channel path of the given channel index.
     *
     * @param index The channel index value of the path to get.
     * @return The requested channel path.
     */
    public AudioDriverChannelPathBuilder getChannel(
        final int index)
    {
        // The int index is boxed to the Integer key. Any value is accepted, including negative
        // ones, and none is checked against a real channel count.
        AudioDriverChannelPathBuilder path = this.channels.get(index);

        // A builder is made the first time an index is asked for and is never removed. The map
        // therefore keeps one entry per distinct index for the lifetime of this builder.
        if (path == null)
        {
            // The index travels inside a single indexed element named by CHANNELS_COLLECTION_NAME,
            // appended beneath this driver's location.
            path = new AudioDriverChannelPathBuilder(
                this.getLocation().append(new ControlPathElement[]
                    {
                        new IndexedControlPathElementImpl(CHANNELS_COLLECTION_NAME, index),
                    }));

            this.channels.put(index, path);
        }

        return path;
    }

    /**
     * Gets the channels collection path.
     *
     * @return The channels path.
     */
    public ControlPath getChannels()
    {
        // Unlike getChannel, this path has no index. It names the channel collection as a whole
        // under this driver's location.
        if (this.channelsPath == null)
        {
            this.channelsPath = this.getLocation().append(
                new ControlPathElement[]
                    {
                        new ControlPathElementImpl(CHANNELS_COLLECTION_NAME),
                    });
        }

        return this.channelsPath;
    }
}
