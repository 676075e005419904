/*
 * Produces a ControlPath on demand through its single build method.
 */
package com.ixvitix.api.model.control.path.builder;

import com.ixvitix.api.model.control.path.ControlPath;

/**
 * Control path builder.
 */
public interface ControlPathBuilder {
  ControlPath build();
}
