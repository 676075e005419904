package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPathElement;

/**
 * Tests single path elements. matchesAsParent supports pruning by telling whether an element can
 * still lead to a match further down.
 */
public interface ControlPathElementMatcher {
  /**
   * Returns whether the given element matches.
   * 
   * @param element The element to be tested.
   * @return True if matched, false if no.
   */
  public boolean matches(ControlPathElement element);

  /**
   * Returns whether the given element potentially matches to some child element
   * of this element.
   * 
   * @param element The potential parent to be tested
   * @return True if matched, false if no.
   */
  public boolean matchesAsParent(ControlPathElement element);
}
