/*
 * Builds one shared selection with a choice for every CrossfadeType constant. The list is created
 * during class loading from the enum's values, so adding a constant adds a choice without touching
 * this class.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;
import com.ixvitix.api.model.media.CrossfadeType;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class LayerCrossfadeTypeSelection extends SimpleSelection<Long> {

    private static final LayerCrossfadeTypeSelection instance = new LayerCrossfadeTypeSelection();

    private LayerCrossfadeTypeSelection() {
        super(getCrossfadeTypesForLayer());
    }

    public static LayerCrossfadeTypeSelection getInstance() {
        return instance;
    }


    /**
     * Items follow the declaration order of the enum. Each key comes from getLongId rather than
     * the ordinal, and each label comes from getDefaultDescription.
     */
    private static List<SimpleSelectionItem<Long>> getCrossfadeTypesForLayer() {
        List<SimpleSelectionItem<Long>> items = new ArrayList<>();
        for (CrossfadeType type : CrossfadeType.values()) {
            items.add(new SimpleSelectionItem<>(type.getLongId(), type.name(), type.getDefaultDescription()));
        }
        return items;
    }

}
