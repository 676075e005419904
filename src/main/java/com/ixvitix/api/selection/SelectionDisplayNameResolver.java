/*
 * Contract for turning a selection item into the text shown to users.
 */
package com.ixvitix.api.selection;

public interface SelectionDisplayNameResolver {

    String getDisplayName(SelectionItem<?> item);
}
