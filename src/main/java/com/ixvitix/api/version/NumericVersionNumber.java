package com.ixvitix.api.version;

import java.io.Serializable;

/**
 * A version made of typed integer components, addressed by index in version order.
 */
public interface NumericVersionNumber extends Serializable  {

  int getComponentCount();

  NumericVersionComponent getComponent(int index);

  NumericVersionComponentType getComponentType(int index);

  int getComponentValue(int index);

  NumericVersionComponent[] getComponents();

  int[] getComponentValues();

  /**
   * @return {@code true} if the version is a SNAPSHOT version, or {@code false} otherwise.
   */
  boolean isSnapshot();

  String getAsString();

  /**
   * True when the type may occur at most once, so a single component can be looked up by it.
   */
  boolean hasUniqueComponentType(NumericVersionComponentType type);

  /**
   * Gets the unique component of the given type.
   *
   * @param type The type of the component to return, must not be {@code null}
   * @return The unique component with the specified type.
   */
  NumericVersionComponent getUniqueComponent(NumericVersionComponentType type);

  /**
   * Gets the value of the unique component of the given type. See
   * {@link #getUniqueComponent(NumericVersionComponentType)}.
   */
  int getUniqueComponentValue(NumericVersionComponentType type);

}
