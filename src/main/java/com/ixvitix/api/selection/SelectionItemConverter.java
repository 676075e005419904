/*
 * Contract for building a selection item from a key and a source value.
 */
package com.ixvitix.api.selection;

public interface SelectionItemConverter<K, T> {

    SelectionItem<K> convert(K key, T value);
}
