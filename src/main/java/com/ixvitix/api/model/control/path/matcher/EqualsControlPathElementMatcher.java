package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.IndexedControlPathElement;

/**
 * Matches elements equal to the given one; written as the element's string path in filters.
 */
public class EqualsControlPathElementMatcher implements ControlPathElementMatcher {
  private final ControlPathElement element;

  public EqualsControlPathElementMatcher(ControlPathElement element) {
    if (element == null) {
      throw new IllegalArgumentException("Null element");
    }
    this.element = element;
  }

  @Override
  public boolean matches(ControlPathElement element) {
    return this.element.equals(element);
  }

  /**
   * For an indexed element "name[i]", also matches the plain collection element "name" above it.
   */
  @Override
  public boolean matchesAsParent(ControlPathElement element) {
    if (matches(element)) {
      return true;
    }
    return (this.element instanceof IndexedControlPathElement) && !(element instanceof IndexedControlPathElement)
        && this.element.getNodeName().equals(element.getNodeName());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    return this.element.equals(((EqualsControlPathElementMatcher)obj).element);
  }

  @Override
  public int hashCode() {
    return this.element.hashCode();
  }

  @Override
  public String toString() {
    return this.element.getStringPath();
  }
}
