/*
 * Builds one shared selection of end-of-media actions for a layer, one item per
 * LayerMediaEndAction constant. The list is created during class initialization, handed to
 * SimpleSelection, and read back unchanged through getItems.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;
import com.ixvitix.api.paths.value.LayerMediaEndAction;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class MediaEndActionForLayerSelection extends SimpleSelection<Long> {

    private static final MediaEndActionForLayerSelection instance = new MediaEndActionForLayerSelection();

    private MediaEndActionForLayerSelection() {
        super(getMediaEndActions());
    }

    public static MediaEndActionForLayerSelection getInstance() {
        return instance;
    }

    /**
     * The override only delegates, so callers see exactly the list SimpleSelection holds.
     */
    @Override
    public List<SelectionItem<Long>> getItems() {
        return super.getItems();
    }

    /**
     * Each constant becomes an item keyed by getLongId, with its name as code and
     * getDefaultDescription as label, in declaration order.
     */
    private static List<SimpleSelectionItem<Long>> getMediaEndActions() {
        List<SimpleSelectionItem<Long>> mediaEndActions = new ArrayList<>();
        for (LayerMediaEndAction action : LayerMediaEndAction.values()) {
            mediaEndActions.add(new SimpleSelectionItem<>(action.getLongId(), action.name(), action.getDefaultDescription()));
        }
        return mediaEndActions;
    }
}
