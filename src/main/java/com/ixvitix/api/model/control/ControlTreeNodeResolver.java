/*
 * Yields a node of type T on request, with isStatic as a separate boolean query.
 */
package com.ixvitix.api.model.control;

public interface ControlTreeNodeResolver<T extends ControlTreeNode> {

    T resolve();

    boolean isStatic();
}
