/*
 * Contract for an ordered list of items that can be looked up by position, key or unique name.
 */
package com.ixvitix.api.selection;

import java.util.List;

public interface Selection<K> {

    boolean isEmpty();

    int getItemCount();

    boolean hasItem(K key);

    boolean hasName(String name);

    List<SelectionItem<K>> getItems();

    SelectionItem<K> getItemAt(int index);

    SelectionItem<K> getItem(K key);

    SelectionItem<K> getItemByName(String name);

}
