/*
 * Builds one shared selection with a choice for each FadeType constant. The list is created once
 * when the class loads and is returned through getInstance.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;
import com.ixvitix.api.paths.value.FadeType;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class LayerFadeTypeSelection extends SimpleSelection<Long> {

    private static final LayerFadeTypeSelection instance = new LayerFadeTypeSelection();

    private LayerFadeTypeSelection() {
        super(getChoices());
    }

    public static LayerFadeTypeSelection getInstance() {
        return instance;
    }

    /**
     * Keys come from getLongId, codes from the constant names, and labels from
     * getDefaultDescription. Order follows the enum's values().
     */
    private static List<SimpleSelectionItem<Long>> getChoices() {
        List<SimpleSelectionItem<Long>> items = new ArrayList<>();
        for (FadeType type : FadeType.values()) {
            items.add(new SimpleSelectionItem<>(type.getLongId(), type.name(), type.getDefaultDescription()));
        }
        return items;
    }
}
