/*
 * Turns an effect library Control and its zero-based key into a selection item. The item's key is
 * one higher than the input key, its second value is the control's name, and its label is the
 * library's stored name prefixed with the one-based number in parentheses.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.paths.EffectLibraryPathBuilder;

public class EffectLibraryConverter implements SelectionItemConverter<Long, Control> {
    private static final EffectLibraryPathBuilder pathBuilder = new EffectLibraryPathBuilder();

    @Override
    public SelectionItem<Long> convert(Long key, Control library) {
        // An empty library skips the attribute lookup and gets a placeholder label. For key 2, the
        // label is "(3) <unused>" and the item key is 3.
        if (library.isEmpty()) {
            @SuppressWarnings("StringBufferReplaceableByString")
            String displayName = "(" + (key + 1) + ") <unused>";
            return new SimpleSelectionItem<>(key + 1L, library.getName(), displayName);
        }
        String name = library.resolveAttribute(pathBuilder.getName(), String.class).getValue();
        // Strip surrounding quotes from the stored name
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        @SuppressWarnings("StringBufferReplaceableByString")
        String displayName = "(" + (key + 1) + ") " + name;
        return new SimpleSelectionItem<>(key + 1L, library.getName(), displayName);
    }
}
