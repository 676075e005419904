/*
 * Records a collection node's common state plus its item count as a serializable snapshot; the
 * count is either passed in or read once from a live collection.
 */
package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Map;

/**
 * Base serializable data wrapper holding serializable
 * ControlCollection state.
 * <p/>
 * Node data is final in nature, and constitutes model "snapshot".
 */
public class BaseControlCollectionData extends BaseControlTreeNodeData {
	private static final long serialVersionUID = 1L;

	final private int size;

	protected BaseControlCollectionData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties,
		final int size) {
		super(type, name, path, description, properties);

		this.size = size;
	}

	protected BaseControlCollectionData(final ControlCollection collection) {
		super(collection);

		// Read once, so later growth of the live collection, such as through ensureSize, does not
		// show in this snapshot.
		this.size = collection.getSize();
	}

	public int getSize() {
		return this.size;
	}
}
