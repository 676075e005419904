/*
 * Turns an effect slot Control and its zero-based key into a selection item keyed one higher. The
 * label is the slot's stored effect name, or a placeholder if the slot is empty. The number shown
 * in the label matches the returned key.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.paths.EffectLibraryEffectPathBuilder;

public class EffectLibrarySlotConverter implements SelectionItemConverter<Long, Control> {

    private static final EffectLibraryEffectPathBuilder pathBuilder = new EffectLibraryEffectPathBuilder();

    @Override
    public SelectionItem<Long> convert(Long key, Control slot) {
        // An empty slot never reaches resolveAttribute. Key 0 yields key 1 and the label "(1)
        // <unused>".
        if (slot.isEmpty()) {
            @SuppressWarnings("StringBufferReplaceableByString") String displayName = "(" + (key + 1) + ") <unused>";
            return new SimpleSelectionItem<>(key + 1, slot.getName(), displayName);
        }
        String name = slot.resolveAttribute(pathBuilder.getName(), String.class).getValue();
        // Strip surrounding quotes from the stored name
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        @SuppressWarnings("StringBufferReplaceableByString") String displayName = "(" + (key + 1) + ") " + name;
        return new SimpleSelectionItem<>(key + 1, slot.getName(), displayName);
    }

}
