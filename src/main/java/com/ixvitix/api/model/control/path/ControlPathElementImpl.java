/*
 * Wraps one node name as a path element whose string form is the bare name, with equality and hash
 * resting on that name alone.
 */
package com.ixvitix.api.model.control.path;

/**
 * Plain (not indexed) control path element.
 */
public class ControlPathElementImpl implements ControlPathElement {
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1;

  private final String nodeName;

  public ControlPathElementImpl(String nodeName) {
    // Both null and empty names are rejected, which keeps the non-empty contract of getNodeName.
    if (nodeName == null || nodeName.isEmpty()) {
      throw new IllegalArgumentException("Null or empty path element");
    }
    this.nodeName = nodeName;
  }

  @Override
  public String getNodeName() {
    return this.nodeName;
  }

  @Override
  public String getStringPath() {
    return this.nodeName;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Exact class comparison, as in IndexedControlPathElementImpl: "a" never equals "a[0]".
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    // The cast cannot fail, as the class was matched exactly above.
    return this.nodeName.equals(((ControlPathElementImpl)obj).nodeName);
  }

  @Override
  public int hashCode() {
    return this.nodeName.hashCode();
  }

  @Override
  public String toString() {
    return getStringPath();
  }
}
