/*
 * Provides one shared, fixed selection of deinterlacing modes keyed by Long, built once when the
 * class loads and reached through getInstance.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public final class DeinterlacingSelection extends SimpleSelection<Long> {

    private static final DeinterlacingSelection instance = new DeinterlacingSelection();

    private DeinterlacingSelection() {
        super(getDeinterlacingModes());
    }

    public static DeinterlacingSelection getInstance() {
        return instance;
    }

    /**
     * The stored keys are 0, 2 and 3; keys and names must be unique because the SimpleSelection
     * constructor rejects duplicates.
     */
    private static List<SelectionItem<Long>> getDeinterlacingModes() {
        List<SelectionItem<Long>> modes = new ArrayList<SelectionItem<Long>>();
        modes.add(new SimpleSelectionItem<Long>(0L, "NO", "No deinterlacing"));
        modes.add(new SimpleSelectionItem<Long>(2L, "LINEDOUBLE", "Line doubling"));
        modes.add(new SimpleSelectionItem<Long>(3L, "BLEND", "Blending"));
        return modes;
    }
}
