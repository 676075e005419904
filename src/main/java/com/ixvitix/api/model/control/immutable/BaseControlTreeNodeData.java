/*
 * Holds the type, name, path, description and properties shared by every node snapshot, built from
 * explicit values, from another snapshot, or from a live tree node. All fields are final and the
 * properties map is always unmodifiable, so a snapshot cannot change through its getters; path and
 * property values are held by reference.
 */
package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base serializable data wrapper holding serializable
 * ControlTreeNode state.
 * <p/>
 * Node data is final in nature, and constitutes model "snapshot".
 * Properties are held in an unmodifiable map.
 */
public class BaseControlTreeNodeData implements Serializable {
	private static final long serialVersionUID = 1L;

	final private ControlTreeNodeType type;
	final private String name;
	final private ControlPath path;
	final private String description;
	final private Map<String, Serializable> properties;

	protected BaseControlTreeNodeData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties) {
		this.type = type;
		this.name = name;
		this.path = path;
		this.description = description;

		// Null and empty input both become the shared empty map, so getProperties never returns
		// null.
		if ((properties == null) || properties.isEmpty()) {
			this.properties = Collections.emptyMap();
		} else {
			// Copying into a LinkedHashMap keeps the caller's iteration order and detaches the
			// snapshot from later edits to the passed map.
			this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
		}
	}

	protected BaseControlTreeNodeData(final BaseControlTreeNodeData other) {
		this.type = other.type;
		this.name = other.name;
		this.path = other.path;
		this.description = other.description;
		// Sharing is enough because the other snapshot's map is already unmodifiable.
		this.properties = other.properties;
	}

	protected BaseControlTreeNodeData(final ControlTreeNode node) {
		this.type = node.getNodeType();
		this.name = node.getName();
		this.path = node.getPath();
		this.description = node.getDescription();

		if (node.hasProperties()) {
			final LinkedHashMap<String, Serializable> props = new LinkedHashMap<>();

			// The node fills the fresh map, which is then wrapped as read-only.
			node.getProperties(props);

			this.properties = Collections.unmodifiableMap(props);
		} else {
			this.properties = Collections.emptyMap();
		}
	}

	public ControlTreeNodeType getType() {
		return this.type;
	}

	public String getName() {
		return this.name;
	}

	public ControlPath getPath() {
		return this.path;
	}

	public String getDescription() {
		return this.description;
	}

	public Map<String, Serializable> getProperties() {
		return this.properties;
	}
}
