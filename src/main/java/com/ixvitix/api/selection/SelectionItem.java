/*
 * Contract for one choice: a key, a lookup name and a default display name.
 */
package com.ixvitix.api.selection;

public interface SelectionItem<K> {

    K getKey();

    String getName();

    String getDefaultDisplayName();

}
