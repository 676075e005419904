package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlCopyMonitor;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.event.ControlEventBroker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A simple {@link ControlCollection} implementation.
 *
 * <p>
 * Items are created lazily through {@link #createItemControl(int)} when first accessed, so a large collection costs
 * nothing until used. An item that has not been created yet counts as empty.
 * </p>
 */
public class SimpleControlCollection extends AbstractControlTreeNode implements ControlCollection {

  private static final long serialVersionUID = 1L;

  /** Items by index; null for an item not created yet. */
  private final List<SimpleControl> items;

  /**
   * Creates an empty collection of size 0.
   */
  public SimpleControlCollection(final String name, final Control parent) {
    this(name, parent, 0);
  }

  public SimpleControlCollection(final String name, final Control parent, final int size) {
    super(name, parent);
    items = new ArrayList<SimpleControl>(Collections.<SimpleControl>nCopies(size, null));
  }

  @Override
  public ControlTreeNodeType getNodeType() {
    return ControlTreeNodeType.COLLECTION;
  }

  // ITEMS --------------------------------------------------------------------------------------------------------------

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public void setSize(final int size) {
    setSize(size, false);
  }

  /**
   * Sets the size; shrinking drops the items beyond it. A tree-changed event fires when the size changes, or always
   * when forced (as the force flags of the event broker do).
   */
  @Override
  public void setSize(final int size, final boolean force) {
    final int oldSize = items.size();
    if (size < oldSize) {
      final List<SimpleControl> dropped = new ArrayList<SimpleControl>(items.subList(size, oldSize));
      items.subList(size, oldSize).clear();
      detachItems(dropped);
      return;
    }
    if (size > oldSize) {
      items.addAll(Collections.<SimpleControl>nCopies(size - oldSize, null));
    } else if (!force) {
      return;
    }
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireTreeChanged(this, getPath());
    }
  }

  @Override
  public void ensureSize(final int size) {
    // grow only
    if (size > items.size()) {
      setSize(size, false);
    }
  }

  @Override
  public boolean isItemInitialized(final int index) {
    return items.get(index) != null;
  }

  @Override
  public boolean isItemEmpty(final int index) {
    final SimpleControl item = items.get(index);
    return item == null || item.isEmpty();
  }

  @Override
  public boolean hasNonEmptyItems() {
    for (int i = 0; i < items.size(); i++) {
      if (!isItemEmpty(i)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the item, creating it on first access. The new item gets a child broker of this collection's broker.
   */
  @Override
  public SimpleControl getItem(final int index) {
    SimpleControl item = items.get(index);
    if (item == null) {
      item = createItemControl(index);
      items.set(index, item);
      final ControlEventBroker broker = getEventBroker();
      if (broker != null) {
        item.setEventBroker(broker.createChildBroker(item));
      }
    }
    return item;
  }

  /**
   * @param index
   *          the index of the item
   * @return a new item Control for the given index of this collection
   */
  protected SimpleControl createItemControl(final int index) {
    return new SimpleControl(this, index);
  }

  @Override
  public List<Control> getItems() {
    final List<Control> list = new ArrayList<Control>(items.size());
    for (int i = 0; i < items.size(); i++) {
      list.add(getItem(i));
    }
    return Collections.unmodifiableList(list);
  }

  // CHILD NODES --------------------------------------------------------------------------------------------------------

  /**
   * The child nodes of a collection are its created items.
   */
  @Override
  public boolean hasChildNodes() {
    return getChildNodeCount() > 0;
  }

  @Override
  public int getChildNodeCount() {
    int count = 0;
    for (final SimpleControl item : items) {
      if (item != null) {
        count++;
      }
    }
    return count;
  }

  @Override
  public boolean containsChildNode(final String name) {
    for (final SimpleControl item : items) {
      if (item != null && item.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Iterator<ControlTreeNode> childNodeIterator() {
    final List<ControlTreeNode> created = new ArrayList<ControlTreeNode>(items.size());
    for (final SimpleControl item : items) {
      if (item != null) {
        created.add(item);
      }
    }
    return Collections.unmodifiableList(created).iterator();
  }

  @Override
  public boolean isEmpty() {
    return !hasNonEmptyItems();
  }

  /**
   * Drops all items (the size is kept, the items are created anew on access). As in {@link SimpleControl#clear()},
   * one tree-changed event fires and the old items are cleared after it.
   */
  @Override
  public void clear() {
    final List<SimpleControl> oldItems = new ArrayList<SimpleControl>(items);
    Collections.fill(items, null);
    detachItems(oldItems);
  }

  /**
   * Unlinks the brokers of removed items, fires one tree-changed event, then clears the items.
   */
  private void detachItems(final List<SimpleControl> oldItems) {
    for (final SimpleControl item : oldItems) {
      if (item != null && item.getEventBroker() != null) {
        item.getEventBroker().setParentBroker(null);
      }
    }
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireTreeChanged(this, getPath());
    }
    for (final SimpleControl item : oldItems) {
      if (item != null) {
        item.clear();
      }
    }
  }

  // RESETTING ----------------------------------------------------------------------------------------------------------

  @Override
  public void resetItemAttributes(final boolean recursive) {
    resetItemAttributes(recursive, false, false);
  }

  @Override
  public void resetItemAttributes(final boolean recursive, final boolean suppressEvent, final boolean forceEvent) {
    final ControlEventBroker broker = getEventBroker();
    boolean bulkChangeOwner = false;
    if (broker != null) {
      bulkChangeOwner = broker.startBulkChange();
    }
    try {
      for (final SimpleControl item : items) {
        if (item != null) {
          item.resetAttributes(recursive, suppressEvent, forceEvent);
        }
      }
    } finally {
      if (broker != null && bulkChangeOwner) {
        broker.finishBulkChange(!suppressEvent, forceEvent, false);
      }
    }
  }

  // COPYING ------------------------------------------------------------------------------------------------------------

  @Override
  public SimpleControlCollection copy() {
    final SimpleControlCollection copy = createCopy();
    copy.copyFrom(this);
    return copy;
  }

  /**
   * @return a new clean copy of this collection, with no parent
   */
  protected SimpleControlCollection createCopy() {
    return new SimpleControlCollection(getName(), null, getSize());
  }

  @Override
  public void copyFrom(final ControlCollection other) {
    copyFrom(other, null, null);
  }

  /**
   * Merges like {@link SimpleControl#copyFrom(Control, ControlCopyMonitor, Object)}: the size only grows to the other's
   * size, and the other's created items are copied into the items at the same index.
   */
  @Override
  public <X> void copyFrom(final ControlCollection other, final ControlCopyMonitor<X> monitor, final X contextObject) {
    final ControlEventBroker broker = getEventBroker();
    boolean bulkChangeOwner = false;
    if (broker != null) {
      bulkChangeOwner = broker.startBulkChange();
    }
    try {
      copyNodeFrom(other);
      final int otherSize = other.getSize();
      ensureSize(otherSize);
      for (int i = 0; i < otherSize; i++) {
        // items never created on the other side hold nothing to copy
        if (!other.isItemInitialized(i)) {
          continue;
        }
        final Control otherItem = other.getItem(i);
        final boolean itemInitialized = isItemInitialized(i);
        if (monitor != null && !monitor.beforeChildCopied(otherItem, itemInitialized ? getItem(i) : null, contextObject)) {
          continue;
        }
        final SimpleControl item = getItem(i);
        item.copyFrom(otherItem, monitor, contextObject);
        if (monitor != null) {
          monitor.afterChildCopied(otherItem, item, !itemInitialized, contextObject);
        }
      }
    } finally {
      if (broker != null && bulkChangeOwner) {
        broker.finishBulkChange(true);
      }
    }
  }

  @Override
  public String toString() {
    return "COLLECTION{" + getPath() + "}";
  }
}
