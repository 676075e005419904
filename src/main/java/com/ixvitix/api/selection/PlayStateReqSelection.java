/*
 * Builds one shared selection of requested play states, one item per PlayStateReq constant. The
 * list is made once during class loading and read through getItems.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.Singleton;
import com.ixvitix.api.paths.value.PlayStateReq;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class PlayStateReqSelection extends SimpleSelection<Long> {

    private static final PlayStateReqSelection instance = new PlayStateReqSelection();

    private PlayStateReqSelection() {
        super(getPlayStateReqs());
    }

    public static PlayStateReqSelection getInstance() {
        return instance;
    }

    /**
     * Returns the parent's list as is. Nothing is filtered or reordered here.
     */
    @Override
    public List<SelectionItem<Long>> getItems() {
        return super.getItems();
    }

    /**
     * Item keys are taken from getLongId rather than position, so gaps or reordering in those ids
     * carry through to the selection.
     */
    private static List<SimpleSelectionItem<Long>> getPlayStateReqs() {
        List<SimpleSelectionItem<Long>> playStateReqs = new ArrayList<>();
        for (PlayStateReq req : PlayStateReq.values()) {
            playStateReqs.add(new SimpleSelectionItem<>(req.getLongId(), req.name(), req.getDefaultDescription()));
        }
        return playStateReqs;
    }
}
