package com.ixvitix.api.server.spx;

import java.util.Objects;

/**
 * A rundown of an SPX project, known by its name. Equality by name, so project and rundown lists
 * compare by value.
 */
public class SpxRundown {

  private final String name;

  public SpxRundown(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    return Objects.equals(name, ((SpxRundown) obj).name);
  }

  @Override
  public String toString() {
    return getName();
  }
}
