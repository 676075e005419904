/*
 * Matches paths exactly as long as the filter whose elements each match the element matcher at the
 * same position. The matchers come from a filter string, from explicit matchers, or from a
 * concrete path turned into per-element equality matchers. canMatchDescendantOf lets callers skip
 * a subtree that no path below it could match.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Path matcher that matches locations equal to the given filter.
 *
 */
public class EqualsControlPathMatcher extends BaseControlPathContentsMatcher implements AdvancedControlPathMatcher {

  public EqualsControlPathMatcher(String filter) {
    super(filter);
  }

  public EqualsControlPathMatcher(ControlPath path) {
    super(buildElements(path));
  }

  public EqualsControlPathMatcher(ControlPathElementMatcher... elementMatchers) {
    super(elementMatchers);
  }

  private static ControlPathElementMatcher[] buildElements(ControlPath path) {
    final int length = path.getLength();
    ControlPathElementMatcher[] elements = new ControlPathElementMatcher[length];
    for (int i = 0; i < length; ++i) {
      elements[i] = new EqualsControlPathElementMatcher(path.getPathElement(i));
    }
    return elements;
  }

  @Override
  public boolean matches(ControlPath path) {
    if (this.getElementMatcherCount() != path.getLength()) {
      return false;
    }
    return contentMatches(path);
  }

  @Override
  public boolean canMatchDescendantOf(ControlPath parentPath) {
    // Descendants are at least as long as their parent, so a parent longer than the filter is
    // rejected. For filter "a.*", parent "a.b" goes on to the matchesAsParent check, while "a.b.c"
    // stops here.
    if (this.getElementMatcherCount() < parentPath.getLength()) {
      return false;
    }
    return contentMatchesAsParent(parentPath);
  }

  @Override
  public String toString() {
    return "EQUALS(" + super.toString() + ")";
  }
}
