/*
 * Holds an SPX project's name and its rundowns, with equality and hashing based on both so changes
 * can be detected by comparing lists; toString gives only the name.
 */
package com.ixvitix.api.server.spx;

import java.util.List;
import java.util.Objects;

public class SpxProject {

  private static final long serialVersionUID = 1L;

  private final List<SpxRundown> rundowns;
  private final String name;

  /**
   * Keeps the given list as passed; no copy is made here.
   */
  public SpxProject(String name, List<SpxRundown> rundowns) {
    this.name = name;
    this.rundowns = rundowns;
  }

  public String getName() {
    return name;
  }

  public List<SpxRundown> getRundowns() {
    return rundowns;
  }

  @Override
  public int hashCode() {
    // Mixes the same two fields that equals compares, starting at 7 and multiplying by 53, so
    // equal projects get equal hashes.
    int hash = 7;
    hash = 53 * hash + Objects.hashCode(this.rundowns);
    hash = 53 * hash + Objects.hashCode(this.name);
    return hash;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing exact classes means an instance of a subclass is never equal to a plain
    // SpxProject.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final SpxProject other = (SpxProject) obj;
    if (!Objects.equals(this.name, other.name)) {
      return false;
    }
    if (!Objects.equals(this.rundowns, other.rundowns)) {
      return false;
    }
    return true;
  }

}
