/*
 * Acts as the root for a display's control paths and hands out one child builder for each settings
 * area, such as color, warp, keystone or position. Each getter appends its segment name to this
 * builder's location, passes the result to the matching child builder's constructor and caches
 * that child. Repeat calls therefore share one child instance along with the paths it has cached.
 * Chaining walks down the tree: getKeystone().getTopLeft() gives the location, then keystone, then
 * top_left.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayPathBuilder extends StaticControlPathBuilder {
    /**
     * These constants are the exact path segment strings. Changing a value changes the path that
     * every caller reaches, while the constant names can change without that effect.
     */
    public static final String COLOR_NAME = "color";
    public static final String WARP_NAME = "warp";
    public static final String BLENDING_NAME = "blending";
    public static final String KEYSTONE_NAME = "keystone";
    public static final String POSITION_NAME = "position";
    public static final String PROJECTION_NAME = "projection";
    public static final String GROUPING_NAME = "grouping";
    public static final String CROPPING_NAME = "cropping";
    public static final String RESOLUTION_NAME = "resolution";
    public static final String INFO_NAME = "info";
    public static final String VIOSO_NAME = "vioso";

    /**
     * Child builders are created lazily and kept for the life of this builder. A null field only
     * means that area has not been requested yet.
     */
    private DisplayColorPathBuilder color;
    private DisplayWarpPathBuilder warp;
    private DisplayBlendingPathBuilder blending;
    private DisplayKeystonePathBuilder keystone;
    private DisplayPositionPathBuilder position;
    private DisplayProjectionPathBuilder projection;
    private DisplayGroupingPathBuilder grouping;
    private DisplayCroppingPathBuilder cropping;
    private DisplayResolutionPathBuilder resolution;
    private DisplayInfoPathBuilder info;
    private DisplayViosoPathBuilder vioso;

    /**
     * This constructor sets no location here and leaves it to StaticControlPathBuilder's own
     * no-argument constructor.
     */
    public DisplayPathBuilder() {}
    public DisplayPathBuilder(ControlPath location) {
        super(location);
    }

    public DisplayColorPathBuilder getColor() {
        if(this.color == null) {
            // The child receives a location that is already extended, so every path it builds
            // starts with the location, then color.
            this.color = new DisplayColorPathBuilder(getLocation().append(new ControlPathElementImpl(COLOR_NAME)));
        }
        return this.color;
    }

    public DisplayWarpPathBuilder getWarp() {
        if(this.warp == null) {
            this.warp = new DisplayWarpPathBuilder(getLocation().append(new ControlPathElementImpl(WARP_NAME)));
        }
        return this.warp;
    }

    public DisplayBlendingPathBuilder getBlending() {
        if(this.blending == null) {
            this.blending = new DisplayBlendingPathBuilder(getLocation().append(new ControlPathElementImpl(BLENDING_NAME)));
        }
        return this.blending;
    }

    public DisplayKeystonePathBuilder getKeystone() {
        if(this.keystone == null) {
            // DisplayKeystonePathBuilder then appends its corner names beneath keystone, giving
            // four corner paths under this display.
            this.keystone = new DisplayKeystonePathBuilder(getLocation().append(new ControlPathElementImpl(KEYSTONE_NAME)));
        }
        return this.keystone;
    }

    public DisplayPositionPathBuilder getPosition() {
        if(this.position == null) {
            // Position leaves such as x, y, w, h and rotation end up beneath the position segment.
            this.position = new DisplayPositionPathBuilder(getLocation().append(new ControlPathElementImpl(POSITION_NAME)));
        }
        return this.position;
    }

    public DisplayProjectionPathBuilder getProjection() {
        if(this.projection == null) {
            this.projection = new DisplayProjectionPathBuilder(getLocation().append(new ControlPathElementImpl(PROJECTION_NAME)));
        }
        return this.projection;
    }

    public DisplayGroupingPathBuilder getGrouping() {
        if(this.grouping == null) {
            this.grouping = new DisplayGroupingPathBuilder(getLocation().append(new ControlPathElementImpl(GROUPING_NAME)));
        }
        return this.grouping;
    }

    public DisplayCroppingPathBuilder getCropping() {
        if(this.cropping == null) {
            this.cropping = new DisplayCroppingPathBuilder(getLocation().append(new ControlPathElementImpl(CROPPING_NAME)));
        }
        return this.cropping;
    }

    public DisplayResolutionPathBuilder getResolution() {
        // Resolution and position both use w and h as leaf names, but under different parents, so
        // their paths stay distinct.
        if(this.resolution == null) {
            this.resolution = new DisplayResolutionPathBuilder(getLocation().append(new ControlPathElementImpl(RESOLUTION_NAME)));
        }
        return this.resolution;
    }

    public DisplayInfoPathBuilder getInfo() {
        if(this.info == null) {
            this.info = new DisplayInfoPathBuilder(getLocation().append(new ControlPathElementImpl(INFO_NAME)));
        }
        return this.info;
    }

    public DisplayViosoPathBuilder getVioso() {
        if(this.vioso == null) {
            // DisplayViosoPathBuilder adds a single warp_file leaf beneath vioso.
            this.vioso = new DisplayViosoPathBuilder(getLocation().append(new ControlPathElementImpl(VIOSO_NAME)));
        }
        return this.vioso;
    }
}
