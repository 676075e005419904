/*
 * Wildcard element matcher: it accepts every element, directly or as a parent, and all its
 * instances are interchangeable.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPathElement;

/**
 * Matches any element; written "*" in filters.
 */
public class AnyControlPathElementMatcher implements ControlPathElementMatcher {

  @Override
  public boolean matches(ControlPathElement element) {
    return true;
  }

  @Override
  public boolean matchesAsParent(ControlPathElement element) {
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    // Uses an exact class check rather than instanceof, so subclasses never compare equal;
    // hashCode follows the same rule.
    return obj != null && getClass() == obj.getClass();
  }

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  @Override
  public String toString() {
    return "*";
  }
}
