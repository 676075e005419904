/*
 * Provides one shared selection of two Boolean choices, created when the class loads; the private
 * constructor leaves getInstance as the only way to reach it.
 */
package com.ixvitix.api.selection;

import java.util.ArrayList;
import java.util.List;

public final class YesNoSelection extends SimpleSelection<Boolean> {

    private static final YesNoSelection instance = new YesNoSelection();

    private YesNoSelection() {
        super(getChoices());
    }

    public static YesNoSelection getInstance() {
        return instance;
    }

    /**
     * True is added first, so getItemAt(0) returns the yes item.
     */
    private static List<SelectionItem<Boolean>> getChoices() {
        List<SelectionItem<Boolean>> choices = new ArrayList<SelectionItem<Boolean>>(2);
        choices.add(new SimpleSelectionItem<Boolean>(true, "YES", "Yes"));
        choices.add(new SimpleSelectionItem<Boolean>(false, "NO", "No"));
        return choices;
    }
}
