package com.ixvitix.api.model.control.path;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap-backed index that put fills, with contains, get and remove looking keys up. get returns
 * null both for an absent key and for a key stored with a null path; contains tells the two apart.
 */
public class SimpleControlPathIndex<K> implements ControlPathIndex<K> {
  private final Map<K, ControlPath> map;

  public SimpleControlPathIndex() {
    this.map = new HashMap<>();
  }

  public boolean isEmpty() {
    return this.map.isEmpty();
  }

  @Override
  public boolean contains(K key) {
    return this.map.containsKey(key);
  }

  @Override
  public ControlPath get(K key) {
    return this.map.get(key);
  }

  public void put(K key, ControlPath path) {
    this.map.put(key, path);
  }

  public ControlPath remove(K key) {
    return this.map.remove(key);
  }

  public void clear() {
    this.map.clear();
  }
}
