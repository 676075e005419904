package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Control location matcher interface for location pattern matching.
 *
 */
public interface ControlPathMatcher {

  /**
   * Returns whether the given path of same or more detailed level was matched.
   *
   * @param path The location to be tested.
   * @return True if matched, false if no.
   */
  boolean matches(ControlPath path);

}
