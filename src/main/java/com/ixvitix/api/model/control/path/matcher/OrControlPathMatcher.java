/*
 * Matches a path when any non-null wrapped matcher matches, checking in order and returning at the
 * first match. With no matchers, or only null ones, it matches nothing.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Arrays;

/**
 * Implements logical-OR of one or more ControlPathMatchers.
 *
 */
public final class OrControlPathMatcher implements ControlPathMatcher {
  private final ControlPathMatcher[] matchers;

  public OrControlPathMatcher(ControlPathMatcher... matchers) {
    // The varargs array is copied, so later changes to the caller's array do not affect matching.
    this.matchers = Arrays.copyOf(matchers, matchers.length);
  }

  @Override
  public boolean matches(ControlPath path) {
    for (ControlPathMatcher matcher : matchers) {
      if (matcher != null && matcher.matches(path)) {
        return true;
      }
    }
    return false;
  }
}
