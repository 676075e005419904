package com.ixvitix.api.version;

import java.io.Serializable;

/**
 * A single integer part of a numeric version, tagged with its type.
 */
public interface NumericVersionComponent extends Serializable {

  /**
   * @return The type of this version component, never {@code null}.
   */
  NumericVersionComponentType getType();

  /**
   * @return The value of this version component.
   */
  int getValue();

}
