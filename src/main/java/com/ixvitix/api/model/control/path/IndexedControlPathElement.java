package com.ixvitix.api.model.control.path;

/**
 * Path element that addresses one item of a list node by its position.
 */
public interface IndexedControlPathElement extends ControlPathElement {
	/**
	 * Returns the item index on list path element.
	 * @return Item index (>= 0)
	 */
	int getIndex();
}
