package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Path matcher that matches locations no longer than the filter whose
 * elements match the beginning of the filter.
 */
public class IncludesControlPathMatcher extends BaseControlPathContentsMatcher implements ControlPathMatcher {

  public IncludesControlPathMatcher(String filter) {
    super(filter);
  }

  public IncludesControlPathMatcher(ControlPathElementMatcher... elementMatchers) {
    super(elementMatchers);
  }

  @Override
  public boolean matches(ControlPath path) {
    // Only paths no longer than the filter are accepted. Filter "a.b.c" accepts "a", "a.b" and
    // "a.b.c" but not "a.b.c.d", and an empty path always matches.
    if (this.getElementMatcherCount() < path.getLength()) {
      return false;
    }
    return contentMatches(path);
  }

  @Override
  public String toString() {
    return "INCLUDES(" + super.toString() + ")";
  }
}
