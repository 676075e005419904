package com.ixvitix.api.model.control.path;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Immutable location of a node in a control tree: a sequence of path elements, written as
 * "layers[2].composition.intensity". Paths compare element by element, a path sorting before
 * the paths that begin with it (parents before children).
 */
public interface ControlPath extends Serializable, Comparable<ControlPath> {
  /**
   * The path with no elements.
   */
  static final ControlPath EMPTY = new ControlPathImpl();

  int getLength();

  boolean isEmpty();

  /**
   * @param index Element position (0 to length - 1)
   * @return The element at the position
   */
  ControlPathElement getPathElement(int index);

  /**
   * @return The first element, or a null reference if this path is empty.
   */
  ControlPathElement getFirstPathElement();

  /**
   * @return The last element, or a null reference if this path is empty.
   */
  ControlPathElement getLastPathElement();

  /**
   * @return Read-only iterator over the elements, first to last.
   */
  Iterator<ControlPathElement> getPathIterator();

  /**
   * @param from First element included
   * @return The elements from the given position to the end (empty if from equals the length).
   */
  ControlPath getSubpath(int from);

  /**
   * @param from First element included
   * @param to First element excluded
   * @return The elements from position from up to, not including, position to.
   */
  ControlPath getSubpath(int from, int to);

  /**
   * @return A new path: this path followed by the given elements.
   */
  ControlPath append(ControlPathElement... elements);

  /**
   * @return A new path: the given elements followed by this path.
   */
  ControlPath appendTo(ControlPathElement... elements);

  /**
   * @return A new path whose last element is replaced by an indexed element of the same name.
   */
  ControlPath indexedPath(int index);

  /**
   * @return True if the given path is an element-wise prefix of this path (or equal to it).
   */
  boolean beginsWith(ControlPath path);

  /**
   * @return The elements' string paths joined by ".", empty for the empty path.
   */
  String getPathString();
}
