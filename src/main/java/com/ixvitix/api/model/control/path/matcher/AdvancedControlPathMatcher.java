package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Adds subtree pruning: a false from canMatchDescendantOf lets a traversal skip everything below
 * that location.
 */
public interface AdvancedControlPathMatcher extends ControlPathMatcher {

  /**
   * Returns whether this matcher can match some descendant of this location (or
   * location itself).
   * 
   * @param parentPath The parent location given.
   * @return True if this matcher may match descendant or false if not.
   */
  boolean canMatchDescendantOf(ControlPath parentPath);
}
