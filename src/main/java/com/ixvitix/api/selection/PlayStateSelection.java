/*
 * Builds one shared selection of play states, one item for each PlayState constant. The list is
 * created during class initialization and returned through getInstance and getItems.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;
import com.ixvitix.api.paths.value.PlayState;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class PlayStateSelection extends SimpleSelection<Long> {

    private static final PlayStateSelection instance = new PlayStateSelection();

    private PlayStateSelection() {
        super(getPlayStates());
    }

    public static PlayStateSelection getInstance() {
        return instance;
    }

    /**
     * This method only calls the parent, so it returns the same list SimpleSelection holds.
     */
    @Override
    public List<SelectionItem<Long>> getItems() {
        return super.getItems();
    }

    /**
     * Each item pairs getLongId as its key with the constant's name and its getDefaultDescription
     * label, in the order values() gives.
     */
    private static List<SimpleSelectionItem<Long>> getPlayStates() {
        List<SimpleSelectionItem<Long>> playStates = new ArrayList<>();
        for (PlayState playState : PlayState.values()) {
            playStates.add(new SimpleSelectionItem<>(playState.getLongId(), playState.name(), playState.getDefaultDescription()));
        }
        return playStates;
    }
}
