/*
 * Value holder for a selection item whose key, name and default display name are set once at
 * construction and never change.
 */
package com.ixvitix.api.selection;

/**
 * Immutable selection item.
 */
public class SimpleSelectionItem<K> implements SelectionItem<K> {

    private final K key;
    private final String name;
    private final String defaultDisplayName;

    /**
     * Creates an item whose display name is its name.
     */
    public SimpleSelectionItem(K key, String name) {
        this(key, name, name);
    }

    /**
     * No argument is checked, so null keys or names pass through to the getters as given.
     */
    public SimpleSelectionItem(K key, String name, String defaultDisplayName) {
        this.key = key;
        this.name = name;
        this.defaultDisplayName = defaultDisplayName;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefaultDisplayName() {
        return defaultDisplayName;
    }
}
