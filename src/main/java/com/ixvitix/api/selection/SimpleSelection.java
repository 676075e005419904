/*
 * Holds an unmodifiable copy of the given items in their original order, plus hash maps for lookup
 * by key and by name built once in the constructor. Every query reads these structures, and
 * nothing changes them afterwards.
 */
package com.ixvitix.api.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleSelection<K> implements Selection<K> {

    private final List<SelectionItem<K>> items;
    private final Map<K, SelectionItem<K>> byKeyMap;
    private final Map<String, SelectionItem<K>> byNameMap;

    public SimpleSelection(Collection<? extends SelectionItem<K>> items) {
        // Copying into a new list means later changes to the caller's collection do not affect
        // this selection.
        this.items = Collections.unmodifiableList(new ArrayList<SelectionItem<K>>(items));
        this.byKeyMap = new HashMap<K, SelectionItem<K>>();
        this.byNameMap = new HashMap<String, SelectionItem<K>>();
        for ( SelectionItem<K> item : this.items ) {
            // Keys and names must each be unique because each map keeps one item per key and per
            // name; the first duplicate aborts construction with IllegalArgumentException.
            if ( byKeyMap.containsKey(item.getKey()) ) {
                throw new IllegalArgumentException("Duplicate key [" + item.getKey() + "]");
            }
            if ( byNameMap.containsKey(item.getName()) ) {
                throw new IllegalArgumentException("Duplicate name [" + item.getName() + "]");
            }
            byKeyMap.put(item.getKey(), item);
            byNameMap.put(item.getName(), item);
        }
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean hasItem(K key) {
        return byKeyMap.containsKey(key);
    }

    @Override
    public boolean hasName(String name) {
        return byNameMap.containsKey(name);
    }

    @Override
    public List<SelectionItem<K>> getItems() {
        return items;
    }

    @Override
    public SelectionItem<K> getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public SelectionItem<K> getItem(K key) {
        // Returns null for a key no item has.
        return byKeyMap.get(key);
    }

    @Override
    public SelectionItem<K> getItemByName(String name) {
        return byNameMap.get(name);
    }
}
