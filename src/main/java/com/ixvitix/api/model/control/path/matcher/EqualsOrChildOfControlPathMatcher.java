/*
 * Matches a given location and its direct children. The path is turned into per-position equality
 * matchers, and a path is accepted when its length equals the matcher count or one more and its
 * shared leading elements are equal.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Path matcher that matches a specific location and the locations that are
 * directly under it.
 * 
 */
public class EqualsOrChildOfControlPathMatcher extends BaseControlPathContentsMatcher implements ControlPathMatcher {

  public EqualsOrChildOfControlPathMatcher(ControlPath path) {
    super(convert(path));
  }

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
    // For location "a.b", the paths "a.b" and "a.b.x" pass this check, while "a" and "a.b.x.y" are
    // rejected.
    if ((path.getLength() != this.getElementMatcherCount()) && (path.getLength() != this.getElementMatcherCount() + 1)) {
      return false;
    }
    return contentMatches(path);
  }

  @Override
  public String toString() {
    return "CHILDOF(" + super.toString() + ")";
  }
}
