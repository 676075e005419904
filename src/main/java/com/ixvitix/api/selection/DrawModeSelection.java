/*
 * Provides one shared, fixed list of eight draw-mode choices. The list is built once, when the
 * class loads. The private constructor hands the list from getDrawModes to SimpleSelection, and
 * getInstance returns that single instance.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public final class DrawModeSelection extends SimpleSelection<Long> {

    /**
     * The instance is created during class initialization, so getInstance never returns null and
     * needs no lazy setup or locking.
     */
    private static final DrawModeSelection instance = new DrawModeSelection();

    private DrawModeSelection() {
        super(getDrawModes());
    }

    public static DrawModeSelection getInstance() {
        return instance;
    }

    /**
     * Keys follow list order, so the item at index n has key n (MULTIPLY is at index 5 with key
     * 5). Each item also carries an uppercase code and a display label.
     */
    private static List<SelectionItem<Long>> getDrawModes() {
        List<SelectionItem<Long>> drawModes = new ArrayList<>();
        drawModes.add(new SimpleSelectionItem<>(0L, "ADDITIVE", "Additive"));
        drawModes.add(new SimpleSelectionItem<>(1L, "REPLACE", "Replace"));
        drawModes.add(new SimpleSelectionItem<>(2L, "SUBTRACT", "Subtract"));
        drawModes.add(new SimpleSelectionItem<>(3L, "DARKEN", "Darken"));
        drawModes.add(new SimpleSelectionItem<>(4L, "LIGHTEN", "Lighten"));
        drawModes.add(new SimpleSelectionItem<>(5L, "MULTIPLY", "Multiply"));
        drawModes.add(new SimpleSelectionItem<>(6L, "LINEAR_BURN", "LinearBurn"));
        drawModes.add(new SimpleSelectionItem<>(7L, "SCREEN", "Screen"));
        return drawModes;
    }
}
