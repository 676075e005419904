package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.ControlTree;

/**
 * A {@link SimpleControl} serving as the root of a control tree.
 */
public class SimpleControlTree extends SimpleControl implements ControlTree {

  private static final long serialVersionUID = 1L;

  public SimpleControlTree(final String name) {
    super(name);
  }

  @Override
  public SimpleControlTree copy() {
    return (SimpleControlTree) super.copy();
  }

  /**
   * Overridden so that copy() builds a SimpleControlTree, which the cast in copy depends on.
   */
  @Override
  protected SimpleControl createCopy() {
    return new SimpleControlTree(getName());
  }
}
