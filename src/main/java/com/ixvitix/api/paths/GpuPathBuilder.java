/*
 * Builds the control paths under a GPU location and hands out child builders for its pixel space,
 * housesync and framelock sections and for each indexed display. Every getter appends one element
 * to the path returned by getLocation() and caches what it built, so later calls return the same
 * object instead of a new one. The three sections and the display collection path live in single
 * fields, while display builders are cached per index in a map.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GpuPathBuilder extends StaticControlPathBuilder {

    /**
     * Shared by getDisplays, which appends it as a plain element, and getDisplay, which pairs it
     * with an index, so both kinds of path start from the same name.
     */
    public static final String DISPLAYS_COLLECTION_NAME = "displays";
    public static final String PIXEL_SPACE_NAME = "pixel_space";
    public static final String HOUSESYNC_NAME = "housesync";
    public static final String FRAMELOCK_NAME = "framelock";

    private GpuPixelSpacePathBuilder pixelSpace;
    private GpuHousesyncPathBuilder housesync;
    private GpuFramelockPathBuilder framelockPathBuilder;
    private ControlPath displaysPath;
    /**
     * Per-index cache of display builders; Collections.synchronizedMap makes each single get and
     * put synchronized.
     */
    private final Map<Integer, GpuDisplayPathBuilder> displays = Collections.synchronizedMap(new HashMap<Integer, GpuDisplayPathBuilder>());

    public GpuPathBuilder() {
    }

    public GpuPathBuilder(ControlPath location) {
        super(location);
    }

    public GpuPixelSpacePathBuilder getPixelSpace() {
        if (pixelSpace == null) {
            pixelSpace = new GpuPixelSpacePathBuilder(getLocation().append(new ControlPathElementImpl(PIXEL_SPACE_NAME)));
        }
        return pixelSpace;
    }

    public ControlPath getDisplays() {
        if (displaysPath == null) {
            displaysPath = getLocation().append(new ControlPathElementImpl(DISPLAYS_COLLECTION_NAME));
        }
        return displaysPath;
    }

    /**
     * Looks up the builder for this index and, on a miss, creates one at an indexed displays
     * element and stores it, so two calls with 2 yield the same builder.
     */
    public GpuDisplayPathBuilder getDisplay(int index) {
        GpuDisplayPathBuilder display = displays.get(index);
        if (display == null) {
            display = new GpuDisplayPathBuilder(getLocation().append(new IndexedControlPathElementImpl(DISPLAYS_COLLECTION_NAME, index)));
            displays.put(index, display);
        }
        return display;
    }

    public GpuHousesyncPathBuilder getHousesync() {
        if (housesync == null) {
            housesync = new GpuHousesyncPathBuilder(getLocation().append(new ControlPathElementImpl(HOUSESYNC_NAME)));
        }
        return housesync;
    }

    public GpuFramelockPathBuilder getFramelock() {
        if (framelockPathBuilder == null) {
            framelockPathBuilder = new GpuFramelockPathBuilder(getLocation().append(new ControlPathElementImpl(FRAMELOCK_NAME)));
        }
        return framelockPathBuilder;
    }

}
