/*
 * Matches indexed elements of one named collection whatever their index, and as a parent also
 * accepts any element with that node name, indexed or not. Equality, hashing and the "name[*]"
 * text all come from the node name alone.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.IndexedControlPathElement;

/**
 * Matches any item of the named collection, "name[i]"; written "name[*]" in filters.
 */
public class AnyItemControlPathElementMatcher implements ControlPathElementMatcher {
  private final String nodeName;

  public AnyItemControlPathElementMatcher(String nodeName) {
    // Rejecting null here lets matches, equals and hashCode call the name's methods without null
    // checks.
    if (nodeName == null || nodeName.isEmpty()) {
      throw new IllegalArgumentException("Null or empty node name");
    }
    this.nodeName = nodeName;
  }

  @Override
  public boolean matches(ControlPathElement element) {
    // Only IndexedControlPathElement instances pass, so a plain element with the same node name is
    // not matched here.
    return (element instanceof IndexedControlPathElement) && this.nodeName.equals(element.getNodeName());
  }

  /**
   * Also matches the plain collection element "name", whose items are the matched elements.
   */
  @Override
  public boolean matchesAsParent(ControlPathElement element) {
    return this.nodeName.equals(element.getNodeName());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    return this.nodeName.equals(((AnyItemControlPathElementMatcher)obj).nodeName);
  }

  @Override
  public int hashCode() {
    return this.nodeName.hashCode();
  }

  @Override
  public String toString() {
    return this.nodeName + "[*]";
  }
}
