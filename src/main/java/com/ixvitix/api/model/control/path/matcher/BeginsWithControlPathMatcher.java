/*
 * Matches paths at least as long as the filter whose leading elements each match the filter
 * element at the same position.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * FragmentMatcher that matches locations having specific initial parts.
 */
public class BeginsWithControlPathMatcher extends BaseControlPathContentsMatcher implements ControlPathMatcher {

  public BeginsWithControlPathMatcher(String filter) {
    super(filter);
  }

  public BeginsWithControlPathMatcher(ControlPathElementMatcher... elementMatchers) {
    super(elementMatchers);
  }

  @Override
  public boolean matches(ControlPath path) {
    // Without this check a shorter path would pass contentMatches; for example, filter "a.b"
    // rejects "a" but accepts "a.b.c".
    if (this.getElementMatcherCount() > path.getLength()) {
      return false;
    }
    return contentMatches(path);
  }

  @Override
  public String toString() {
    return "BEGINS(" + super.toString() + ")";
  }
}
