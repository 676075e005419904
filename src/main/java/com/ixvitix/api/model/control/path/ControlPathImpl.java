/*
 * Keeps a control path as an array of elements that no method changes after construction, so each
 * derived path (subpath, append, appendTo, indexedPath) is copied into a new array and wrapped in
 * a new instance. The string form and the hash are computed on first request and cached in
 * transient fields, which start unset again after deserialization. Ordering compares elements
 * pairwise by name and then by index, and equality needs the same class and equal elements in the
 * same order.
 */
package com.ixvitix.api.model.control.path;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Array-backed immutable control path.
 */
public class ControlPathImpl implements ControlPath {
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1;

  private final ControlPathElement[] elements;
  /**
   * Lazily filled caches, recomputed after deserialization.
   */
  private transient int hashCodeCache;
  /**
   * Null means not yet built; the elements never change, so a built string stays valid.
   */
  private transient String pathStringCache;

  /**
   * Creates the empty path.
   */
  public ControlPathImpl() {
    // The shared empty array is used for every empty path; for an empty list, toArray below also
    // returns that same array.
    this.elements = ControlPathUtils.EMPTY_ELEMENTS;
  }

  /**
   * Creates a path from its string form, e.g. "layers[2].composition.intensity".
   *
   * @see ControlPathUtils#parsePath(String)
   */
  public ControlPathImpl(String path) {
    this.elements = ControlPathUtils.parsePath(path);
  }

  public ControlPathImpl(ControlPathElement... elements) {
    // Cloning keeps later writes to the caller's array from changing this path.
    this.elements = elements.clone();
  }

  public ControlPathImpl(List<ControlPathElement> elements) {
    this.elements = elements.toArray(ControlPathUtils.EMPTY_ELEMENTS);
  }

  /**
   * Creates the path of a child node.
   *
   * @param parent Parent path, or a null reference for a top-level node
   * @param element Element of the child
   */
  public ControlPathImpl(ControlPath parent, ControlPathElement element) {
    // A null parent yields a one-element path holding only the given element.
    int parentLength = (parent != null) ? parent.getLength() : 0;
    this.elements = new ControlPathElement[parentLength + 1];
    for (int i = 0; i < parentLength; ++i) {
      this.elements[i] = parent.getPathElement(i);
    }
    this.elements[parentLength] = element;
  }

  @Override
  public int getLength() {
    return this.elements.length;
  }

  @Override
  public boolean isEmpty() {
    return this.elements.length == 0;
  }

  @Override
  public ControlPathElement getPathElement(int index) {
    return this.elements[index];
  }

  @Override
  public ControlPathElement getFirstPathElement() {
    return isEmpty() ? null : this.elements[0];
  }

  @Override
  public ControlPathElement getLastPathElement() {
    return isEmpty() ? null : this.elements[this.elements.length - 1];
  }

  @Override
  public Iterator<ControlPathElement> getPathIterator() {
    // The unmodifiable wrapper makes remove on the iterator throw instead of writing through to
    // the elements.
    return Collections.unmodifiableList(Arrays.asList(this.elements)).iterator();
  }

  @Override
  public ControlPath getSubpath(int from) {
    return getSubpath(from, this.elements.length);
  }

  @Override
  public ControlPath getSubpath(int from, int to) {
    // from equal to to is allowed and gives an empty path; for a path of length 3, getSubpath(1)
    // returns elements 1 and 2.
    if (from < 0 || to > this.elements.length || from > to) {
      throw new IndexOutOfBoundsException("Subpath [" + from + ", " + to + ") of path [" + this + "]");
    }
    return new ControlPathImpl(Arrays.copyOfRange(this.elements, from, to));
  }

  @Override
  public ControlPath append(ControlPathElement... elements) {
    // For "a.b" appending "c", the array grows to 3 and "c" lands at index 2, giving "a.b.c".
    ControlPathElement[] result = Arrays.copyOf(this.elements, this.elements.length + elements.length);
    System.arraycopy(elements, 0, result, this.elements.length, elements.length);
    return new ControlPathImpl(result);
  }

  @Override
  public ControlPath appendTo(ControlPathElement... elements) {
    // The explicit array class makes the result a ControlPathElement array even when the caller
    // passes an array of a subtype, so copying this path's elements into it cannot hit an element
    // type the array refuses.
    ControlPathElement[] result = Arrays.copyOf(elements, elements.length + this.elements.length, ControlPathElement[].class);
    System.arraycopy(this.elements, 0, result, elements.length, this.elements.length);
    return new ControlPathImpl(result);
  }

  @Override
  public ControlPath indexedPath(int index) {
    if (isEmpty()) {
      throw new IllegalStateException("Empty path cannot be indexed");
    }
    ControlPathElement[] result = this.elements.clone();
    // Only the last element's name is kept, so "x.layers" indexed with 2 gives "x.layers[2]", and
    // an element already indexed just has its index replaced.
    result[result.length - 1] = new IndexedControlPathElementImpl(getLastPathElement().getNodeName(), index);
    return new ControlPathImpl(result);
  }

  @Override
  public boolean beginsWith(ControlPath path) {
    // The empty path is a prefix of every path; since elements compare with equals, "a" does not
    // begin a path whose first element is "a[0]".
    final int length = path.getLength();
    if (length > this.elements.length) {
      return false;
    }
    for (int i = 0; i < length; ++i) {
      if (!this.elements[i].equals(path.getPathElement(i))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getPathString() {
    String pathString = this.pathStringCache;
    if (pathString == null) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < this.elements.length; ++i) {
        if (i > 0) {
          builder.append('.');
        }
        builder.append(this.elements[i].getStringPath());
      }
      pathString = builder.toString();
      this.pathStringCache = pathString;
    }
    return pathString;
  }

  /**
   * Element by element: by node name, then a plain element before indexed ones, then by index.
   * Where one path is a prefix of the other, the shorter comes first.
   */
  @Override
  public int compareTo(ControlPath other) {
    // "a.b" sorts before "a.b.c" on length; "a" before "a[0]", as the plain element counts as
    // index -1; and "a[2]" before "a[10]", as indices compare as numbers.
    final int commonLength = Math.min(this.elements.length, other.getLength());
    for (int i = 0; i < commonLength; ++i) {
      ControlPathElement ours = this.elements[i];
      ControlPathElement theirs = other.getPathElement(i);
      int result = ours.getNodeName().compareTo(theirs.getNodeName());
      if (result == 0) {
        result = Integer.compare(indexOf(ours), indexOf(theirs));
      }
      if (result != 0) {
        return result;
      }
    }
    return Integer.compare(this.elements.length, other.getLength());
  }

  private static int indexOf(ControlPathElement element) {
    return (element instanceof IndexedControlPathElement) ? ((IndexedControlPathElement)element).getIndex() : -1;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // A path of another ControlPath class never equals this one, even with the same elements.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    return Arrays.equals(this.elements, ((ControlPathImpl)obj).elements);
  }

  @Override
  public int hashCode() {
    int hash = this.hashCodeCache;
    // Zero marks the hash as not computed, so a path whose real hash is zero recomputes it on
    // every call, still giving the same result.
    if (hash == 0) {
      hash = Arrays.hashCode(this.elements);
      this.hashCodeCache = hash;
    }
    return hash;
  }

  @Override
  public String toString() {
    return getPathString();
  }
}
