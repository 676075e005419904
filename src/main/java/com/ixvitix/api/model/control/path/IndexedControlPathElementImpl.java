/*
 * Immutable path element that pairs a non-empty node name with a non-negative list index and
 * prints as "name[index]". The constructor rejects bad input up front. The string form and the
 * hash code are computed on first use and kept in transient fields, so after deserialization they
 * start empty and are simply computed again.
 */
package com.ixvitix.api.model.control.path;

/**
 * Indexed control path element.
 */
public class IndexedControlPathElementImpl implements IndexedControlPathElement {
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1;

  private final String nodeName;
  private final int index;
  /**
   * Zero means "not yet computed", so an element whose real hash happens to be 0 recomputes it on
   * every call; the result is still correct.
   */
  private transient int hashCodeCache;
  private transient String stringPathCache;

  public IndexedControlPathElementImpl(String nodeName, int index) {
    if (nodeName == null || nodeName.isEmpty()) {
      throw new IllegalArgumentException("Null or empty path element");
    }
    if (index < 0) {
      throw new IllegalArgumentException("Negative index");
    }
    this.nodeName = nodeName;
    this.index = index;
  }

  @Override
  public String getNodeName() {
    return this.nodeName;
  }

  @Override
  public int getIndex() {
    return this.index;
  }

  @Override
  public String getStringPath() {
    String stringPath = this.stringPathCache;
    if (stringPath == null) {
      // For example, node name "items" with index 3 gives "items[3]".
      stringPath = this.nodeName + "[" + this.index + "]";
      this.stringPathCache = stringPath;
    }
    return stringPath;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison, so an instance of a subclass never equals an instance of this class.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final IndexedControlPathElementImpl other = (IndexedControlPathElementImpl)obj;
    if (this.index != other.index) {
      return false;
    }
    if (!this.nodeName.equals(other.nodeName)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = this.hashCodeCache;
    if (hash == 0) {
      hash = this.nodeName.hashCode();
      hash = 59 * hash + this.index;
      this.hashCodeCache = hash;
    }
    return hash;
  }

  @Override
  public String toString() {
    return getStringPath();
  }
}
