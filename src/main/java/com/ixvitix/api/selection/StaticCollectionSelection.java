/*
 * Turns a control collection into a Long-keyed selection whose keys are the controls' positions in
 * the collection. Without a converter each control becomes an item named after the control; with
 * one, the converter builds each item and may drop a control by returning null.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlCollection;

import java.util.ArrayList;
import java.util.List;

public class StaticCollectionSelection extends SimpleSelection<Long> {

    public StaticCollectionSelection(ControlCollection collection) {
        this(collection, null);
    }

    public StaticCollectionSelection(ControlCollection collection, SelectionItemConverter<Long, Control> converter) {
        super(createItems(collection, converter));
    }

    private static List<SelectionItem<Long>> createItems(ControlCollection collection, SelectionItemConverter<Long, Control> converter) {
        // A null collection yields an empty selection.
        int size = (collection != null) ? collection.getSize() : 0;
        List<SelectionItem<Long>> items = new ArrayList<SelectionItem<Long>>(size);
        for ( int i = 0; i < size; ++i ) {
            Control control = collection.getItem(i);
            SelectionItem<Long> item;
            if ( converter != null ) {
                // A dropped position leaves a gap in the keys, so keys need not be contiguous.
                item = converter.convert((long) i, control);
                if ( item == null ) {
                    continue;
                }
            } else {
                item = new SimpleSelectionItem<Long>((long) i, control.getName());
            }

            items.add(item);
        }
        return items;
    }
}
