/*
 * Acts as the root of a tree of path builders for one layer. Each getter appends one element to
 * this builder's location and wraps the result in a child builder, such as LayerSourcePathBuilder
 * or LayerKeystonePathBuilder, which then appends its own names. Children are created lazily and
 * cached, so repeated calls return the same child and the same cached leaf paths beneath it.
 * Effects are the one indexed branch, held in a fixed-size array rather than a single field.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerPathBuilder extends StaticControlPathBuilder {
    /**
     * Size of the effects array and the exclusive upper bound for getEffect's index; with 2, only
     * indices 0 and 1 are accepted.
     */
    public final static int EFFECT_COUNT = 2;
    public final static String EFFECTS_COLLECTION_NAME = "effects";
    public final static String AUDIO_NAME = "audio";
    public final static String COMPOSITION_NAME = "composition";
    public final static String COLOR_NAME = "color";
    public final static String SOURCE_NAME = "source";
    public final static String TIMING_NAME = "timing";
    public final static String INFO_NAME = "info";
    public final static String BLENDING_NAME = "blending";
    public final static String KEYSTONE_NAME = "keystone";
    public final static String WARP_NAME = "warp";

    private LayerAudioPathBuilder audio;
    private LayerCompositionPathBuilder composition;
    private LayerColorPathBuilder color;
    private LayerSourcePathBuilder source;
    /**
     * Allocated on the first getEffect call with one slot per index; each slot stays null until
     * that index is requested.
     */
    private LayerEffectPathBuilder[] effects;
    private LayerTimingPathBuilder timing;
    private LayerInfoPathBuilder info;
    private LayerBlendingPathBuilder blending;
    private LayerKeystonePathBuilder keystone;
    private LayerWarpPathBuilder warp;

    public LayerPathBuilder() {

    }

    /**
     * The location passed here is the prefix of every child path; each getter reads it only when
     * it first builds its child.
     */
    public LayerPathBuilder(ControlPath location) {
        super(location);
    }

    public LayerAudioPathBuilder getAudio() {
        if (audio == null) {
            audio = new LayerAudioPathBuilder(getLocation().append(new ControlPathElementImpl(AUDIO_NAME)));
        }
        return audio;
    }

    public LayerCompositionPathBuilder getComposition() {
        if (composition == null) {
            composition = new LayerCompositionPathBuilder(getLocation().append(new ControlPathElementImpl(COMPOSITION_NAME)));
        }
        return composition;
    }

    public LayerColorPathBuilder getColor() {
        if (color == null) {
            color = new LayerColorPathBuilder(getLocation().append(new ControlPathElementImpl(COLOR_NAME)));
        }
        return color;
    }

    public LayerSourcePathBuilder getSource() {
        if (source == null) {
            source = new LayerSourcePathBuilder(
                getLocation().append(new ControlPathElementImpl(SOURCE_NAME))
            );
        }
        return source;
    }

    /**
     * Returns the cached effect builder for index, built from an indexed effects element rather
     * than a plain name, so effect 0 and effect 1 get distinct paths under the same collection
     * name.
     */
    public LayerEffectPathBuilder getEffect(int index) {
        // Only the upper bound is checked here: index 2 throws IllegalArgumentException, while a
        // negative index passes this test and then fails on the array access below with
        // ArrayIndexOutOfBoundsException.
        if (index >= EFFECT_COUNT) {
            throw new IllegalArgumentException("Invalid effect count");
        }

        if (effects == null) {
            effects = new LayerEffectPathBuilder[EFFECT_COUNT];
        }

        if (effects[index] == null) {
            effects[index] = new LayerEffectPathBuilder(
                getLocation().append(new IndexedControlPathElementImpl(EFFECTS_COLLECTION_NAME, index))
            );
        }

        return effects[index];
    }

    public LayerTimingPathBuilder getTiming() {
        if (timing == null) {
            timing = new LayerTimingPathBuilder(
                getLocation().append(new ControlPathElementImpl(TIMING_NAME))
            );
        }
        return timing;
    }

    public LayerInfoPathBuilder getInfo() {
        if (info == null) {
            info = new LayerInfoPathBuilder(
                getLocation().append(new ControlPathElementImpl(INFO_NAME))
            );
        }
        return info;
    }

    public LayerBlendingPathBuilder getBlending() {
        if (blending == null) {
            blending = new LayerBlendingPathBuilder(
                getLocation().append(new ControlPathElementImpl(BLENDING_NAME))
            );
        }
        return blending;
    }

    public LayerKeystonePathBuilder getKeystone() {
        if (keystone == null) {
            keystone = new LayerKeystonePathBuilder(
                getLocation().append(new ControlPathElementImpl(KEYSTONE_NAME))
            );
        }
        return keystone;
    }

    public LayerWarpPathBuilder getWarp() {
        if (warp == null) {
            warp = new LayerWarpPathBuilder(
                getLocation().append(new ControlPathElementImpl(WARP_NAME))
            );
        }
        return warp;
    }
}
