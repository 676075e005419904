package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable immutable data wrapper holding serializable
 * Control state.
 * <p/>
 * Node data is final in nature, and constitutes model "snapshot".
 */
public final class ControlData extends BaseControlTreeNodeData {
	private static final long serialVersionUID = 1L;

	public ControlData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties
	) {
		super(type, name, path, description, properties);
	}

	public ControlData(
		final Control control) {
		// Captures only the state common to all nodes; children, collections and attributes of the
		// control are not included.
		super(control);
	}

	/*
	 * Helper calls
	 */

	public static ControlData createDataOf(final Control control) {
		return new ControlData(control);
	}
}
