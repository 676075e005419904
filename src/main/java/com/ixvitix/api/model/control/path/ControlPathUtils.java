package com.ixvitix.api.model.control.path;

import com.ixvitix.api.model.control.path.matcher.AnyControlPathElementMatcher;
import com.ixvitix.api.model.control.path.matcher.AnyItemControlPathElementMatcher;
import com.ixvitix.api.model.control.path.matcher.ControlPathElementMatcher;
import com.ixvitix.api.model.control.path.matcher.EqualsControlPathElementMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that turn dot-separated strings into path elements or into element matchers.
 */
public final class ControlPathUtils {
  private ControlPathUtils() {
  }

  /**
   * Shared zero-length result, returned for every empty input instead of a new array.
   */
  public static final ControlPathElement[] EMPTY_ELEMENTS = new ControlPathElement[0];

  private static final Pattern dotPattern = Pattern.compile("\\.");
  /**
   * The name must be non-empty and the digits must close the part. Forms like "a[x]" or "a[-1]"
   * fall through to a plain element with that literal name.
   */
  private static final Pattern indexedElementPattern = Pattern.compile("(.+)\\[([0-9]+)\\]");
  private static final Pattern indexedWildcardPattern = Pattern.compile("(.+)\\[\\*\\]");

  /**
   * Converts a string path in form
   * "childnode.listnode[3].itemnode.stringvalue" into elementized path.
   * Syntax:
   *
   * a.b.c --> [a, b, c] a[5].b --> [a 5, b] a.b[5] --> [a, b 5]
   *
   * @param string The string path (non-null)
   * @return Path array of length = 0 if string is empty.
   */
  public static ControlPathElement[] parsePath(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Null string");
    }
    if (string.isEmpty()) {
      // Shortcut
      return EMPTY_ELEMENTS;
    }
    // Pattern.split drops trailing empty parts, so "a.b." parses as [a, b] and a lone "." gives an
    // empty array. Leading or inner empty parts such as ".a" or "a..b" are rejected below.
    String[] parts = dotPattern.split(string);
    ControlPathElement[] path = new ControlPathElement[parts.length];
    for (int i = 0; i < parts.length; ++i) {
      if (parts[i].isEmpty()) {
        throw new IllegalArgumentException("Illegal path [" + string + "] (element " + i + " is empty)");
      }
      Matcher matcher = indexedElementPattern.matcher(parts[i]);
      if (matcher.matches()) {
        String indexString = matcher.group(2);
        int index;
        try {
          // The regex allows digits only, so the only failure left is overflow, e.g.
          // "a[99999999999]" is too large for an int.
          index = Integer.parseInt(indexString);
        }
        catch (NumberFormatException ex) {
          throw new IllegalArgumentException("Illegal path [" + string + "] (illegal index on element " + i + ")", ex);
        }
        path[i] = new IndexedControlPathElementImpl(matcher.group(1), index);
      }
      else {
        path[i] = new ControlPathElementImpl(parts[i]);
      }
    }
    return path;
  }

  /**
   * Converts a filter string path in form "childnode.listnode[\*].item.\*" into
   * array of ControlPathElementMatchers. Syntax:
   *
   * a.b.c --> [a, b, c] a[\*].b --> [a *, b] a.\*.c --> [a, *, c]
   *
   * @param filter The string path (non-null)
   * @return Matchers array of length = 0 if filter is empty.
   */
  public static ControlPathElementMatcher[] parseFilter(String filter) {
    if (filter == null) {
      throw new IllegalArgumentException("Null filter");
    }
    if (filter.isEmpty()) {
      // Shortcut
      return new ControlPathElementMatcher[0];
    }
    String[] parts = dotPattern.split(filter);
    ControlPathElementMatcher[] pathMatcher = new ControlPathElementMatcher[parts.length];
    for (int i = 0; i < parts.length; ++i) {
      if (parts[i].isEmpty()) {
        throw new IllegalArgumentException("Illegal filter [" + filter + "] (element " + i + " is empty)");
      }
      // A bare "*" matches any single element. "a[*]" matches any item of list "a".
      if ("*".equals(parts[i])) {
        pathMatcher[i] = new AnyControlPathElementMatcher();
      }
      else {
        Matcher matcher = indexedWildcardPattern.matcher(parts[i]);
        if (matcher.matches()) {
          pathMatcher[i] = new AnyItemControlPathElementMatcher(matcher.group(1));
        }
        else {
          // Anything else is wrapped as a plain, unindexed element. "a[3]" is not split into a
          // name and an index here.
          pathMatcher[i] = new EqualsControlPathElementMatcher(new ControlPathElementImpl(parts[i]));
        }
      }
    }
    return pathMatcher;
  }
}
