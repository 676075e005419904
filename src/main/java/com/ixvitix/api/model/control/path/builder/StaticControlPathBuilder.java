/*
 * Builder whose build returns the same location instance on every call, fixed at construction. The
 * no-argument constructor uses a new ControlPathImpl.
 */
package com.ixvitix.api.model.control.path.builder;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathImpl;

/**
 * Control path builder that simply returns the static location path.
 */
public class StaticControlPathBuilder implements ControlPathBuilder {
  private final ControlPath location;

  public StaticControlPathBuilder() {
    this.location = new ControlPathImpl();
  }

  public StaticControlPathBuilder(ControlPath location) {
    this.location = location;
  }

  public ControlPath getLocation() {
    return this.location;
  }

  @Override
  public ControlPath build() {
    return this.location;
  }
}
