/*
 * Groups the source-related child builders of a layer: each getter appends one fixed element to
 * this builder's location and wraps the result in a child builder, which appends its own leaf
 * names. LayerPathBuilder.getSource creates it under the source element, so a path such as
 * location, source, crossfade, progress is reached by getSource, getCrossfade, getProgress. Each
 * child is created on the first call and cached, so later calls return the same child and, through
 * it, the same cached leaf paths.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourcePathBuilder extends StaticControlPathBuilder {
    public final static String CONTROL_NAME = "control";
    public final static String SYNC_NAME = "sync";
    /**
     * Has the same value as LayerPathBuilder.INFO_NAME; the two info branches stay apart because
     * this one sits under the source element.
     */
    public final static String INFO_NAME = "info";
    public final static String SELECTION_NAME = "selection";
    public final static String TIME_NAME = "time";
    public final static String FRAME_BLENDING_NAME = "frame_blending";
    public final static String METADATA_NAME = "metadata";
    public final static String TOOLS_NAME = "tools";
    public final static String CROSSFADE_NAME = "crossfade";
    public final static String FADE_NAME = "fade";

    /**
     * Each child field is null until its getter runs and then holds the only instance this builder
     * hands out for that element.
     */
    private LayerSourceControlPathBuilder control;
    private LayerSourceSyncPathBuilder sync;
    private LayerSourceInfoPathBuilder info;
    private LayerSourceSelectionPathBuilder selection;
    private LayerSourceTimePathBuilder time;
    private LayerSourceFrameBlendingPathBuilder frameBlending;
    private LayerSourceMetadataPathBuilder metadata;
    private LayerSourceToolsPathBuilder tools;
    private LayerSourceCrossfadePathBuilder crossfade;
    private LayerSourceFadePathBuilder fade;

    public LayerSourcePathBuilder() {

    }

    /**
     * The location given here becomes the prefix of every child; each getter reads it once, when
     * it creates its child.
     */
    public LayerSourcePathBuilder(ControlPath location) {
        super(location);
    }

    /**
     * The control and fade children both expose in and out leaves; building them under different
     * elements here is what keeps those paths distinct.
     */
    public LayerSourceControlPathBuilder getControl() {
        if (control == null) {
            control = new LayerSourceControlPathBuilder(
                getLocation().append(new ControlPathElementImpl(CONTROL_NAME))
            );
        }
        return control;
    }

    public LayerSourceSyncPathBuilder getSync() {
        if (sync == null) {
            sync = new LayerSourceSyncPathBuilder(
                getLocation().append(new ControlPathElementImpl(SYNC_NAME))
            );
        }
        return sync;
    }

    public LayerSourceInfoPathBuilder getInfo() {
        if (info == null) {
            info = new LayerSourceInfoPathBuilder(
                getLocation().append(new ControlPathElementImpl(INFO_NAME))
            );
        }
        return info;
    }

    public LayerSourceSelectionPathBuilder getSelection() {
        if (selection == null) {
            selection = new LayerSourceSelectionPathBuilder(
                getLocation().append(new ControlPathElementImpl(SELECTION_NAME))
            );
        }
        return selection;
    }

    public LayerSourceTimePathBuilder getTime() {
        if (time == null) {
            time = new LayerSourceTimePathBuilder(
                getLocation().append(new ControlPathElementImpl(TIME_NAME))
            );
        }
        return time;
    }

    public LayerSourceFrameBlendingPathBuilder getFrameBlending() {
        if (frameBlending == null) {
            frameBlending = new LayerSourceFrameBlendingPathBuilder(
                getLocation().append(new ControlPathElementImpl(FRAME_BLENDING_NAME))
            );
        }
        return frameBlending;
    }

    public LayerSourceMetadataPathBuilder getMetadata() {
        if (metadata == null) {
            metadata = new LayerSourceMetadataPathBuilder(
                getLocation().append(new ControlPathElementImpl(METADATA_NAME))
            );
        }
        return metadata;
    }

    public LayerSourceToolsPathBuilder getTools() {
        if (tools == null) {
            tools = new LayerSourceToolsPathBuilder(
                getLocation().append(new ControlPathElementImpl(TOOLS_NAME))
            );
        }
        return tools;
    }

    public LayerSourceCrossfadePathBuilder getCrossfade() {
        if (crossfade == null) {
            crossfade = new LayerSourceCrossfadePathBuilder(
                getLocation().append(new ControlPathElementImpl(CROSSFADE_NAME))
            );
        }
        return crossfade;
    }

    /**
     * Last child getter; it follows the same build-once step as the others, so the fade builder
     * and its own cached paths persist across calls.
     */
    public LayerSourceFadePathBuilder getFade() {
        if (fade == null) {
            fade = new LayerSourceFadePathBuilder(
                getLocation().append(new ControlPathElementImpl(FADE_NAME))
            );
        }
        return fade;
    }
}
