package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Path matcher that matches locations that are directly under specific
 * location. This can be used for traversing the direct children of known
 * locations.
 * 
 */
public class ChildOfControlPathMatcher extends BaseControlPathContentsMatcher implements ControlPathMatcher {

  public ChildOfControlPathMatcher(ControlPath path) {
    super(convert(path));
  }

  /**
   * One exact-equality matcher per element, so the parent location contains no wildcards.
   */
  private static ControlPathElementMatcher[] convert(ControlPath path) {
    final int length = path.getLength();
    ControlPathElementMatcher[] matchers = new ControlPathElementMatcher[length];
    for (int i = 0; i < length; ++i) {
      matchers[i] = new EqualsControlPathElementMatcher(path.getPathElement(i));
    }
    return matchers;
  }

  @Override
  public boolean matches(ControlPath path) {
    // Exactly one level deeper: a parent of length 2 matches only paths of length 3 whose first
    // two elements equal it.
    if (path.getLength() != this.getElementMatcherCount() + 1) {
      return false;
    }
    return contentMatches(path);
  }

  @Override
  public String toString() {
    return "CHILDOF(" + super.toString() + ")";
  }
}
