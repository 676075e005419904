/*
 * Shared base for path matchers that hold one element matcher per path position, built from a
 * filter string through ControlPathUtils.parseFilter or from a given array. contentMatches and
 * contentMatchesAsParent compare only the positions that the path and the filter share. Length
 * rules are left to subclasses, which pair a length check with one of these calls. Equality and
 * hashing depend on the contents of the element matcher array.
 */
package com.ixvitix.api.model.control.path.matcher;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathUtils;

import java.util.Arrays;

public class BaseControlPathContentsMatcher {
  private final ControlPathElementMatcher[] elementMatchers;

  public BaseControlPathContentsMatcher(String filter) {
    this(ControlPathUtils.parseFilter(filter));
  }

  public BaseControlPathContentsMatcher(ControlPathElementMatcher... elementMatchers) {
    if (elementMatchers == null) {
      throw new IllegalArgumentException("Null matchers");
    }
    // The array is kept without copying, so any change the caller makes to it afterwards shows up
    // in this matcher.
    this.elementMatchers = elementMatchers;
  }

  public int getElementMatcherCount() {
    return this.elementMatchers.length;
  }

  public boolean contentMatches(ControlPath path) {
    final int pathLength = path.getLength();
    // For example, 3 matchers against a path of length 5 compare positions 0 to 2 only; an empty
    // filter or an empty path matches trivially here.
    final int commonLength = Math.min(this.elementMatchers.length, pathLength);
    for (int i = 0; i < commonLength; ++i) {
      // No need to match beyond given filter
      if (!this.elementMatchers[i].matches(path.getPathElement(i))) {
        return false;
      }
    }
    return true;
  }

  public boolean contentMatchesAsParent(ControlPath path) {
    final int pathLength = path.getLength();
    final int commonLength = Math.min(this.elementMatchers.length, pathLength);
    for (int i = 0; i < commonLength; ++i) {
      // No need to match beyond given filter
      if (!this.elementMatchers[i].matchesAsParent(path.getPathElement(i))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final BaseControlPathContentsMatcher other = (BaseControlPathContentsMatcher)obj;
    if (!Arrays.deepEquals(this.elementMatchers, other.elementMatchers)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Arrays.deepHashCode(this.elementMatchers);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < this.elementMatchers.length; ++i) {
      if (i > 0) {
        builder.append('.');
      }
      builder.append(this.elementMatchers[i].toString());
    }
    return builder.toString();
  }
}
