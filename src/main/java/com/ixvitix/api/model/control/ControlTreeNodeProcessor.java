/*
 * Visitor callback that receives a node and the list of nodes leading to it, and returns a
 * boolean; ControlTreeDumper's implementation returns false for attributes.
 */
package com.ixvitix.api.model.control;

import java.util.List;

public interface ControlTreeNodeProcessor {

    public boolean process(ControlTreeNode node, List<ControlTreeNode> referenceStack);
}
