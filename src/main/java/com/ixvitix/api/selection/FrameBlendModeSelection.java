/*
 * Provides one shared, fixed two-item selection that turns frame blending off or on. The list is
 * created when the class loads and is reached through getInstance.
 */
package com.ixvitix.api.selection;

import java.util.ArrayList;
import java.util.List;

public final class FrameBlendModeSelection extends SimpleSelection<Long> {

    private static final FrameBlendModeSelection instance = new FrameBlendModeSelection();

    private FrameBlendModeSelection() {
        super(getFrameBlendModes());
    }

    public static FrameBlendModeSelection getInstance() {
        return instance;
    }

    /**
     * Key 0 means DISABLED and key 1 means ENABLED. Each key equals the item's index in the list.
     */
    private static List<SelectionItem<Long>> getFrameBlendModes() {
        List<SelectionItem<Long>> frameBlendModes = new ArrayList<>();
        frameBlendModes.add(new SimpleSelectionItem<>(0L, "DISABLED", "Disabled"));
        frameBlendModes.add(new SimpleSelectionItem<>(1L, "ENABLED", "Enabled"));
        return frameBlendModes;
    }

}
