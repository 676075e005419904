/*
 * Derives the control paths for a layer source's selection controls. Each getter appends one named
 * element to the builder's location on its first call, caches the result in a field, and returns
 * that same object afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceSelectionPathBuilder extends StaticControlPathBuilder {
	public static final String COLLECTION_NAME = "collection";
	public static final String SLOT_NAME = "slot";

	/**
	 * Null until getCollection() first runs; after that it holds the path that every later call
	 * returns unchanged.
	 */
	private ControlPath collection;
	private ControlPath slot;

	public LayerSourceSelectionPathBuilder() {
		super();
	}

	public LayerSourceSelectionPathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getCollection() {
		if (collection == null) {
			collection = getLocation().append(new ControlPathElementImpl(COLLECTION_NAME));
		}
		return collection;
	}

	public ControlPath getSlot() {
		if (slot == null) {
			slot = getLocation().append(new ControlPathElementImpl(SLOT_NAME));
		}
		return slot;
	}
}
