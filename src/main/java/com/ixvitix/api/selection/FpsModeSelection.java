/*
 * Provides one shared, fixed list of two frame-rate mode choices, built during class
 * initialization and returned by getInstance.
 */
package com.ixvitix.api.selection;

import java.util.ArrayList;
import java.util.List;

public final class FpsModeSelection extends SimpleSelection<Long> {

    private static final FpsModeSelection instance = new FpsModeSelection();

    private FpsModeSelection() {
        super(getFpsModes());
    }

    public static FpsModeSelection getInstance() {
        return instance;
    }

    /**
     * Key 0 is MEDIA and key 1 is DEFINED, matching their positions in the list.
     */
    private static List<SelectionItem<Long>> getFpsModes() {
        List<SelectionItem<Long>> fpsModes = new ArrayList<>();
        fpsModes.add(new SimpleSelectionItem<>(0L, "MEDIA", "Media"));
        fpsModes.add(new SimpleSelectionItem<>(1L, "DEFINED", "Defined"));
        return fpsModes;
    }
}
