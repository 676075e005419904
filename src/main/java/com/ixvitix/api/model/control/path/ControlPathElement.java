package com.ixvitix.api.model.control.path;

import java.io.Serializable;

/**
 * One element of a {@link ControlPath}: the name of a child node, or (as
 * {@link IndexedControlPathElement}) a collection name with an item index.
 */
public interface ControlPathElement extends Serializable {
  /**
   * Returns the name of the addressed node.
   *
   * @return Node name (non-empty)
   */
  String getNodeName();

  /**
   * Returns this element in path syntax: "name", or "name[index]" for an indexed element.
   *
   * @return String form of this element
   */
  String getStringPath();
}
