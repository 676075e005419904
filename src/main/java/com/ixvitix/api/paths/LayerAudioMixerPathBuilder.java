/*
 * Produces numbered channel and output paths beneath a mixer location, building each on first
 * request and caching it in a fixed-size array. Indexes are zero-based while the appended names
 * are one-based, and each kind allows 32 entries.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerAudioMixerPathBuilder extends StaticControlPathBuilder {

    public static final int MAX_CHANNEL_COUNT = 32;
    public static final String CHANNEL_NAME_BASE = "channel";

    public static final int MAX_OUTPUT_COUNT = 32;
    public static final String OUTPUT_NAME_BASE = "output";

    /**
     * Each array is allocated on the first request of its kind and sized to the matching maximum
     * count; slots not yet requested stay null.
     */
    private ControlPath channels[];
    private ControlPath outputs[];

    public LayerAudioMixerPathBuilder() {

    }

    public LayerAudioMixerPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getChannel(int index) {
        // Indexes of 32 or more are rejected here; a negative index reaches the array access and
        // throws ArrayIndexOutOfBoundsException there. getOutput checks the same way.
        if (index >= MAX_CHANNEL_COUNT) {
            throw new IllegalArgumentException("Invalid channel index");
        }

        if (channels == null) {
            channels = new ControlPath[MAX_CHANNEL_COUNT];
        }
        if (channels[index] == null) {
            // Names are one-based: index 0 becomes "channel1" and index 31, the last allowed,
            // becomes "channel32".
            channels[index] = getLocation().append(new ControlPathElementImpl(CHANNEL_NAME_BASE + (index + 1)));
        }
        return channels[index];
    }

    public ControlPath getOutput(int index) {
        if (index >= MAX_OUTPUT_COUNT) {
            throw new IllegalArgumentException("Invalid output index");
        }

        if (outputs == null) {
            outputs = new ControlPath[MAX_OUTPUT_COUNT];
        }
        if (outputs[index] == null) {
            // Same numbering as channels: index 4 becomes "output5".
            outputs[index] = getLocation().append(new ControlPathElementImpl(OUTPUT_NAME_BASE + (index + 1)));
        }
        return outputs[index];
    }

}
