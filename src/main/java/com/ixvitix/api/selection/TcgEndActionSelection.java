/*
 * Builds one shared selection of timecode end actions, one item per TcgEndAction constant. The
 * private constructor means the static field is the only instance, and getItems returns the
 * parent's list.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.paths.value.TcgEndAction;

import java.util.ArrayList;
import java.util.List;

public class TcgEndActionSelection extends SimpleSelection<Long> {

    private static final TcgEndActionSelection instance = new TcgEndActionSelection();

    private TcgEndActionSelection() {
        super(getEndActions());
    }

    public static TcgEndActionSelection getInstance() {
        return instance;
    }

    /**
     * The override passes straight through to SimpleSelection and adds no behavior of its own.
     */
    @Override
    public List<SelectionItem<Long>> getItems() {
        return super.getItems();
    }

    /**
     * Each constant's getLongId becomes the key, its name the code, and getDefaultDescription the
     * label, in enum declaration order.
     */
    private static List<SimpleSelectionItem<Long>> getEndActions() {
        List<SimpleSelectionItem<Long>> mediaEndActions = new ArrayList<>();
        for (TcgEndAction action : TcgEndAction.values()) {
            mediaEndActions.add(new SimpleSelectionItem<>(action.getLongId(), action.name(), action.getDefaultDescription()));
        }
        return mediaEndActions;
    }
}
