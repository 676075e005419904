/*
 * Callback that is handed one ControlTreeNode and returns nothing.
 */
package com.ixvitix.api.model.control;

public interface ControlTreeNodeDecorator {

    public void decorate(ControlTreeNode node);
}
