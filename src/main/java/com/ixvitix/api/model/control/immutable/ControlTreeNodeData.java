/*
 * Final snapshot of only the common node state, usable for any ControlTreeNode whatever its kind;
 * it adds no fields, and createDataOf simply wraps the node constructor.
 */
package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable immutable data wrapper holding the state common to any ControlTreeNode.
 */
public final class ControlTreeNodeData extends BaseControlTreeNodeData {
	private static final long serialVersionUID = 1L;

	public ControlTreeNodeData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties
	) {
		super(type, name, path, description, properties);
	}

	public ControlTreeNodeData(
		final ControlTreeNode node) {
		// Properties are read only when the node reports having some; otherwise the snapshot gets
		// an empty map.
		super(node);
	}

	/*
	 * Helper calls
	 */

	public static ControlTreeNodeData createDataOf(final ControlTreeNode node) {
		return new ControlTreeNodeData(node);
	}
}
