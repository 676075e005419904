package com.ixvitix.api.model.control.path;

/**
 * Control path -key map.
 * 
 */
public interface ControlPathIndex<K> {
  /**
   * Returns whether this the requested path is contained in this index.
   * 
   * @return True if the path is contained.
   */
  boolean contains(K key);

  /**
   * Gets a contained path.
   * 
   * @param key
   * @return The contained path, or a null reference if the path is not
   * contained.
   */
  ControlPath get(K key);
}
