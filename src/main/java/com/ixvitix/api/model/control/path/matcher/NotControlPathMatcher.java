/*
 * Inverts one wrapped matcher and matches exactly the paths it rejects. Unlike the And and Or
 * matchers it does not skip null, so the wrapped matcher must be non-null.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Implements logical-NOT of ControlPathMatcher.
 *
 */
public final class NotControlPathMatcher implements ControlPathMatcher {
  private final ControlPathMatcher matcher;

  public NotControlPathMatcher(ControlPathMatcher matcher) {
    this.matcher = matcher;
  }

  @Override
  public boolean matches(ControlPath path) {
    return !this.matcher.matches(path);
  }
}
