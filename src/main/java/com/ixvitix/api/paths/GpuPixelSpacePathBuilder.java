/*
 * Supplies the control paths for the pixel-space values below a location: current, optimal and
 * maximum width and height, plus a maximum size. Each getter appends its fixed element name to
 * getLocation() the first time it runs and keeps the result in a field, so repeated calls return
 * the same ControlPath. No getter takes arguments or checks anything, and the cached fields are
 * the only state.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class GpuPixelSpacePathBuilder extends StaticControlPathBuilder {

    /**
     * Element names used as the last path segment; getWidth, for example, yields the location
     * followed by "w", and getMaxWidth the location followed by "max_w".
     */
    public static final String WIDTH_NAME = "w";
    public static final String HEIGHT_NAME = "h";
    public static final String OPTIMAL_WIDTH_NAME = "optimal_w";
    public static final String OPTIMAL_HEIGHT_NAME = "optimal_h";
    public static final String MAX_WIDTH_NAME = "max_w";
    public static final String MAX_HEIGHT_NAME = "max_h";
    public static final String MAX_SIZE_NAME = "max_size";

    /**
     * Lazily filled caches, one per getter; null means that path has not been requested yet.
     */
    private ControlPath width;
    private ControlPath height;
    private ControlPath optimalWidth;
    private ControlPath optimalHeight;
    private ControlPath maxWidth;
    private ControlPath maxHeight;
    private ControlPath maxSize;

    public GpuPixelSpacePathBuilder() {
    }

    /**
     * Passes the location to the superclass; every getter below builds on whatever getLocation()
     * returns.
     */
    public GpuPixelSpacePathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getWidth() {
        if (width == null) {
            width = getLocation().append(new ControlPathElementImpl(WIDTH_NAME));
        }
        return width;
    }

    public ControlPath getHeight() {
        if (height == null) {
            height = getLocation().append(new ControlPathElementImpl(HEIGHT_NAME));
        }
        return height;
    }

    public ControlPath getOptimalWidth() {
        if (optimalWidth == null) {
            optimalWidth = getLocation().append(new ControlPathElementImpl(OPTIMAL_WIDTH_NAME));
        }
        return optimalWidth;
    }

    public ControlPath getOptimalHeight() {
        if (optimalHeight == null) {
            optimalHeight = getLocation().append(new ControlPathElementImpl(OPTIMAL_HEIGHT_NAME));
        }
        return optimalHeight;
    }

    public ControlPath getMaxWidth() {
        if (maxWidth == null) {
            maxWidth = getLocation().append(new ControlPathElementImpl(MAX_WIDTH_NAME));
        }
        return maxWidth;
    }

    public ControlPath getMaxHeight() {
        if (maxHeight == null) {
            maxHeight = getLocation().append(new ControlPathElementImpl(MAX_HEIGHT_NAME));
        }
        return maxHeight;
    }

    public ControlPath getMaxSize() {
        if (maxSize == null) {
            maxSize = getLocation().append(new ControlPathElementImpl(MAX_SIZE_NAME));
        }
        return maxSize;
    }
}
