package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable immutable data wrapper holding serializable
 * ControlCollection state.
 * <p/>
 * Node data is final in nature, and constitutes model "snapshot".
 */
public final class ControlCollectionData extends BaseControlCollectionData {
	private static final long serialVersionUID = 1L;

	public ControlCollectionData(
		final ControlCollection collection) {
		// Captures the collection size at this moment, not a live view.
		super(collection);
	}

	public ControlCollectionData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties,
		final int size
	) {
		super(type, name, path, description, properties, size);
	}

	/*
	 * Helper calls
	 */

	public static ControlCollectionData createDataOf(final ControlCollection collection) {
		return new ControlCollectionData(collection);
	}
}
