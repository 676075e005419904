package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlCopyMonitor;
import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.event.ControlEventBroker;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link Control} implementation.
 * 
 * <p>
 * This implementation uses hash maps for looking up children by name, indexing them when necessary
 * (when more than a given threshold of children exist). Indexing is also the case for collections.
 * </p>
 * 
 */
public class SimpleControl extends AbstractControlTreeNode implements Control {

  /*
   * MEMBERS ============================================================================================================
   */

  private static final long serialVersionUID = 1L;

  /** Number of members below which lookups by name use a linear scan. */
  private static final int CHILD_SEQ_SCAN_THRESHOLD = 8;

  /** Default list size. */
  private static final int INITIAL_CHILD_ARRAY_LENGTH = 16;

  /** Child nodes. */
  private List<SimpleControl> children; // may be null

  /** Child node map. */
  private Map<String, SimpleControl> childMap; // may be null

  /** Child node index map. */
  private Map<String, Integer> childIndexMap; // may be null

  /** Attribute map. */
  private Map<String, SimpleControlAttribute<?>> attributeMap; // may be null

  /** Collection list. */
  private List<SimpleControlCollection> collections; // may be null

  /** Collection map. */
  private Map<String, SimpleControlCollection> collectionMap; // may be null

  /** Collection index map. */
  private Map<String, Integer> collectionIndexMap; // may be null

  /*
   * CONSTANTS ==========================================================================================================
   */

  private static final String NAME_NULL_OR_EMPTY_MSG = "Name null or empty";
  private static final String CANNOT_RESOLVE_EMPTY_PATH_MSG = "Cannot resolve empty path";
  private static final String NODE_BRACKET_MSG = "Node [";

  /*
   * INNER CLASSES ======================================================================================================
   */

  /**
   * Iterator over the child nodes of a control.
   */
  private static final class ChildNodeIterator implements Iterator<ControlTreeNode> {

    /*
     * CONSTANTS ========================================================================================================
     */

    private static final int CHILD_TYPE_COUNT = 3;

    /*
     * MEMBERS ==========================================================================================================
     */

    /** Master iterator. */
    private final Iterator<Iterator<? extends ControlTreeNode>> master;

    /** Current iterator. */
    private Iterator<? extends ControlTreeNode> current;

    /*
     * CONSTRUCTOR ======================================================================================================
     */

    /**
     * Creates a new iterator.
     * 
     * @param target
     *          the Control whose children to iterate
     */
    private ChildNodeIterator(final SimpleControl target) {
      // setup child iterators
      final ArrayList<Iterator<? extends ControlTreeNode>> list = new ArrayList<Iterator<? extends ControlTreeNode>>(CHILD_TYPE_COUNT);
      // Children come first, then attributes in insertion order, then collections. A null
      // structure is skipped, so a node without members yields nothing.
      if (target.children != null) {
        list.add(target.children.iterator());
      }
      if (target.attributeMap != null) {
        list.add(target.attributeMap.values().iterator());
      }
      if (target.collections != null) {
        list.add(target.collections.iterator());
      }
      master = list.iterator();
      // fetch first
      current = master.hasNext() ? master.next() : null;
    }

    /*
     * PUBLIC METHODS ===================================================================================================
     */

    @Override
    public boolean hasNext() {
      // current is null only when no structure existed. In that case master is empty too and the
      // loop returns false.
      if (current != null && current.hasNext()) {
        return true;
      }
      // get a new iterator with elements
      while (master.hasNext()) {
        // Empty iterators are skipped, for example a children list that removals have emptied.
        current = master.next();
        if (current.hasNext()) {
          return true;
        }
      }
      // end reached
      return false;
    }

    @Override
    public ControlTreeNode next() {
      // This is valid only after hasNext() returned true, which moves current onto an iterator
      // that still has elements.
      return current.next();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Not supported.");
    }
  }

  /*
   * CONSTRUCTORS =======================================================================================================
   */

  /**
   * Creates a Control with the given name and no parent.
   * 
   * @param name
   *          the unique member name of the control
   */
  public SimpleControl(final String name) {
    super(name, null);
  }

  /**
   * Creates a Control with the given name and parent.
   * 
   * @param name
   *          the unique member name of the control
   * @param parent
   *          the optional parent of the control
   */
  public SimpleControl(final String name, final ControlTreeNode parent) {
    super(name, parent);
  }

  /**
   * Creates a Control representing a collection item with given the given name and index for the provided collection
   * parent.
   * 
   * @param collection
   *          the collection
   * @param index
   *          the index of the Control in the collection
   */
  public SimpleControl(final ControlCollection collection, final int index) {
    // The item name is the collection name, an underscore and the index. For example, item 2 of
    // collection "out" is named "out_2". The path comes from the collection's indexed path.
    super(collection.getName() + "_" + index, collection, collection.getPath().indexedPath(index));
  }

  /*
   * PUBLIC METHODS =====================================================================================================
   */

  @Override
  public ControlTreeNodeType getNodeType() {
    return ControlTreeNodeType.CONTROL;
  }

  // CHILDREN -----------------------------------------------------------------------------------------------------------

  @Override
  public boolean hasChildren() {
    // The list can exist yet be empty after removals, so both checks are needed.
    return children != null && !children.isEmpty();
  }

  @Override
  public int getChildCount() {
    return children != null ? children.size() : 0;
  }

  @Override
  public boolean containsChild(final String name) {
    // The hasChildren guard keeps the map access from running while the map is null.
    return hasChildren() && childMap.containsKey(name);
  }

  @Override
  public Set<String> getChildNames() {
    if (!hasChildren()) {
      return Collections.emptySet();
    }
    return Collections.unmodifiableSet(childMap.keySet());
  }

  @Override
  public SimpleControl getChildAt(final int index) {
    if (children == null) {
      throw new IndexOutOfBoundsException("No children");
    }
    return children.get(index);
  }

  @Override
  public int indexOfChild(final String name) {
    if (children == null) {
      return -1;
    }
    // The index map is dropped on every add or remove. Without an index, fewer than 8 children are
    // found by a linear scan. For example, 5 children are scanned, while 8 children build the
    // index. Once built, the index is used at any size until the next change.
    if (childIndexMap == null && children.size() < CHILD_SEQ_SCAN_THRESHOLD) {
      // linear scan \o/
      for (int i = 0; i < children.size(); i++) {
        if (name.equals(children.get(i).getName())) {
          return i;
        }
      }
      return -1;
    }
    // hash map (builds index if necessary)
    indexChildren();
    final Integer index = childIndexMap.get(name);
    return index != null ? index : -1;
  }

  @Override
  public SimpleControl getChild(final String name) {
    if (children == null) {
      return null;
    }
    // childMap is non-null whenever children is.
    return childMap.get(name);
  }

  @Override
  public SimpleControl addChild(final String name) {
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException(NAME_NULL_OR_EMPTY_MSG);
    }
    // Member names are unique across children, attributes and collections together, which keeps
    // resolve by name unambiguous.
    if (containsChildNode(name)) {
      throw new IllegalArgumentException("Member named [" + name + "] already exists");
    }
    // create structures
    if (children == null) {
      // The list and the map are created together and set to null together. Lookups rely on
      // childMap being non-null whenever children is.
      children = new ArrayList<SimpleControl>(INITIAL_CHILD_ARRAY_LENGTH);
      childMap = new HashMap<String, SimpleControl>();
    }
    // create new child Control
    final SimpleControl newChild = createChildControl(name);
    // add to list and map
    children.add(newChild);
    // Positions may shift, so the name index is discarded and rebuilt on the next lookup that
    // needs it.
    childMap.put(name, newChild);
    // update indexing flag
    childIndexMap = null;
    // fire events
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      // The child is wired to its own broker before the add event fires.
      newChild.setEventBroker(broker.createChildBroker(newChild));
      broker.fireNodeAdded(this, newChild.getPath());
    }
    return newChild;
  }

  /**
   * 
   * @param name
   *          the name of the child Control to create
   * @return a new Control with the provided name
   */
  protected SimpleControl createChildControl(final String name) {
    return new SimpleControl(name, this);
  }

  @Override
  public void removeChildAt(final int index) {
    if (children == null) {
      throw new IndexOutOfBoundsException("No children");
    }
    // An out-of-range index throws here, before any bookkeeping changes.
    final SimpleControl removed = children.remove(index);
    final ControlEventBroker removedBroker = removed.getEventBroker();
    if (removedBroker != null) {
      // The removed child's link to this broker is cleared before the removal event.
      removedBroker.setParentBroker(null);
    }
    // update child map
    childMap.remove(removed.getName());
    // update indexing flag
    childIndexMap = null;
    // fire events
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireNodeRemoved(this, removed.getPath());
    }
    // destroy
    destroyChildControl(removed);
  }

  /**
   * Destroys a child Control that has been removed from this node. Calls {@link #clear()} in this default implementation. This method is called after the
   * associated event has been fired.
   * 
   * @param control
   *          the Control to destroy
   */
  protected void destroyChildControl(final SimpleControl control) {
    // By default the whole subtree of the removed child is emptied.
    control.clear();
  }

  @Override
  public boolean removeChild(final String name) {
    // A lookup by name may build the index map, which removeChildAt then drops again.
    final int index = indexOfChild(name);
    if (index < 0) {
      return false;
    }
    removeChildAt(index);
    return true;
  }

  /**
   * Children are detached before the single tree-changed event and destroyed only after it, so
   * listeners see the removed subtrees still intact.
   */
  @Override
  public void removeAllChildren() {
    // remove children from the model
    final List<SimpleControl> oldChildren = removeAllChildrenInternal();
    // fire event
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireTreeChanged(this, getPath());
    }
    // destroy children
    if (oldChildren != null) {
      for (final SimpleControl removed : oldChildren) {
        destroyChildControl(removed);
      }
    }
  }

  /**
   * Removes all children from bookkeeping structures.
   * 
   * @return the collection that has been set as the value of {@link #children} - null if no children
   */
  private List<SimpleControl> removeAllChildrenInternal() {
    if (children == null) {
      return null;
    }
    // Every child's parent broker link is cleared before the structures are dropped.
    for (final SimpleControl child : children) {
      final ControlEventBroker childBroker = child.getEventBroker();
      if (childBroker != null) {
        childBroker.setParentBroker(null);
      }
    }
    final List<SimpleControl> oldChildren = children;
    children = null;
    childMap = null;
    childIndexMap = null;
    return oldChildren;
  }

  @Override
  public void indexChildren() {
    // This does nothing when an index already exists or there are no children.
    if (children != null && childIndexMap == null) {
      childIndexMap = new HashMap<String, Integer>();
      for (int i = 0; i < children.size(); i++) {
        final SimpleControl child = children.get(i);
        // Each stored index equals the list position. Names are unique, so no entry overwrites
        // another.
        childIndexMap.put(child.getName(), i);
      }
    }
  }

  // ATTRIBUTES ---------------------------------------------------------------------------------------------------------

  @Override
  public boolean hasAttributes() {
    return attributeMap != null && !attributeMap.isEmpty();
  }

  @Override
  public int getAttributeCount() {
    return attributeMap != null ? attributeMap.size() : 0;
  }

  @Override
  public boolean containsAttribute(final String name) {
    return attributeMap != null && attributeMap.containsKey(name);
  }

  @Override
  public Set<String> getAttributeNames() {
    if (!hasAttributes()) {
      return Collections.emptySet();
    }
    return Collections.unmodifiableSet(attributeMap.keySet());
  }

  @Override
  public SimpleControlAttribute<?> getAttribute(final String name) {
    if (attributeMap == null) {
      return null;
    }
    return attributeMap.get(name);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Serializable> SimpleControlAttribute<T> getAttribute(final String name, final Class<T> expectedValueClass) {
    if (attributeMap == null) {
      return null;
    }
    final SimpleControlAttribute<?> attribute = attributeMap.get(name);
    if (attribute == null) {
      return null;
    }
    // The value class must match exactly. For example, an Integer attribute requested as Number
    // throws, even though the cast would widen.
    if (expectedValueClass != attribute.getValueClass()) {
      throw new ClassCastException("Attribute named ["
                                       + name
                                       + "] has value class ["
                                       + attribute.getValueClass().getName()
                                       + "] not convertible to ["
                                       + expectedValueClass.getName()
                                       + "]");
    }
    return (SimpleControlAttribute<T>) attribute;
  }

  @Override
  public <T extends Serializable> SimpleControlAttribute<T> addAttribute(final String name, final ControlAttributeConstraint<T> constraint) {
    return addAttribute(name, constraint, null);
  }

  @Override
  public <T extends Serializable> SimpleControlAttribute<T> addAttribute(final String name,
      final ControlAttributeConstraint<T> constraint, final T[] values) {
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException(NAME_NULL_OR_EMPTY_MSG);
    }
    if (containsChildNode(name)) {
      throw new IllegalArgumentException("Member named [" + name + "] already exists");
    }
    // create structures
    if (attributeMap == null) {
      // The insertion order kept here sets the attribute order for names, iteration and copying.
      attributeMap = new LinkedHashMap<String, SimpleControlAttribute<?>>();
    }
    // create new attribute Control
    final SimpleControlAttribute<T> newAttribute = createAttribute(name, constraint);
    // set initial values
    if (values != null) {
      // Initial values are applied before the attribute is registered in the map and before it
      // gets a broker.
      newAttribute.setValues(values);
    }
    // add to map
    attributeMap.put(name, newAttribute);
    // fire events
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      // The attribute's broker is attached before the add event fires.
      newAttribute.setEventBroker(broker.createChildBroker(newAttribute));
      broker.fireNodeAdded(this, newAttribute.getPath());
    }
    return newAttribute;
  }

  /**
   * 
   * @param name
   *          the name of the new attribute
   * @param constraint
   *          the constraint for the new attribute
   * 
   * @return a new Control attribute with the provided name and constraint
   */
  protected <T extends Serializable> SimpleControlAttribute<T> createAttribute(final String name, final ControlAttributeConstraint<T> constraint) {
    return new SimpleControlAttribute<T>(name, this, constraint);
  }

  @Override
  public boolean removeAttribute(final String name) {
    if (attributeMap == null) {
      return false;
    }
    final SimpleControlAttribute<?> removed = attributeMap.remove(name);
    if (removed == null) {
      return false;
    }
    final ControlEventBroker removedBroker = removed.getEventBroker();
    if (removedBroker != null) {
      removedBroker.setParentBroker(null);
    }
    // fire event
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireNodeRemoved(this, removed.getPath());
    }
    // destroy
    destroyAttribute(removed);
    return true;
  }

  /**
   * Destroys an Control attribute that has been removed from this node. This has no effect for this default implementation. This method is called after
   * the associated event has been fired.
   * 
   * @param attribute
   *          the Control attribute to destroy
   */
  protected void destroyAttribute(final SimpleControlAttribute<?> attribute) {}

  /**
   * The attributes are detached before one tree-changed event and destroyed after it.
   */
  @Override
  public void removeAllAttributes() {
    // remove the attributes from the model
    final Collection<SimpleControlAttribute<?>> oldAttributes = removeAllAttributesInternal();
    // global event
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireTreeChanged(this, getPath());
    }
    // destroy attributes
    if (oldAttributes != null) {
      for (final SimpleControlAttribute<?> attribute : oldAttributes) {
        destroyAttribute(attribute);
      }
    }
  }

  /**
   * Removes all attributes from bookkeeping structures.
   * 
   * @return the attributes that were held in {@link #attributeMap} - null if no attributes
   */
  private Collection<SimpleControlAttribute<?>> removeAllAttributesInternal() {
    // remove attributes from bookkeeping structures
    if (attributeMap == null) {
      return null;
    }
    // The values view stays backed by the old map. Setting the field to null below only drops this
    // node's reference, so the returned collection still holds every attribute.
    final Collection<SimpleControlAttribute<?>> oldAttributes = attributeMap.values();
    for (final SimpleControlAttribute<?> attribute : oldAttributes) {
      final ControlEventBroker attributeBroker = attribute.getEventBroker();
      if (attributeBroker != null) {
        attributeBroker.setParentBroker(null);
      }
    }
    attributeMap = null;
    return oldAttributes;
  }

  @Override
  public void resetAttributes(final boolean recursive) {
    resetAttributes(recursive, false, false);
  }

  @Override
  public void resetAttributes(final boolean recursive, final boolean suppressEvent, final boolean forceEvent) {
    // start bulk change
    final ControlEventBroker broker = getEventBroker();
    boolean bulkChangeOwner = false;
    if (broker != null) {
      // A false result means a bulk change was already running, so this call must not finish it.
      // Only the owner finishes, inside finally, so the change ends even if a reset throws.
      bulkChangeOwner = broker.startBulkChange();
    }
    try {
      resetAttributesInternal(recursive, suppressEvent, forceEvent);
    } finally {
      if (broker != null && bulkChangeOwner) {
        broker.finishBulkChange(!suppressEvent, forceEvent, false);
      }
    }
  }

  /**
   * Performs the attribute reset without handling bulk change.
   * 
   * @param recursive
   *          if this operation should be applied recursively
   */
  private void resetAttributesInternal(final boolean recursive, final boolean suppressEvent, final boolean forceEvent) {
    // reset own attributes
    if (attributeMap != null) {
      for (final SimpleControlAttribute<?> attribute : attributeMap.values()) {
        // Read-only attributes are left untouched.
        if (!attribute.getConstraint().isReadOnly()) {
          attribute.reset(suppressEvent, forceEvent);
        }
      }
    }
    // recusively reset children and collection item attributes
    if (recursive) {
      // children
      if (children != null) {
        for (final SimpleControl child : children) {
          // Each child goes through the public method, so it handles a bulk change on its own
          // broker.
          child.resetAttributes(true, suppressEvent, forceEvent);
        }
      }
      // collection items
      if (collections != null) {
        for (final SimpleControlCollection collection : collections) {
          collection.resetItemAttributes(true, suppressEvent, forceEvent);
        }
      }
    }
  }

  // COLLECTIONS --------------------------------------------------------------------------------------------------------

  @Override
  public boolean hasCollections() {
    return collections != null && !collections.isEmpty();
  }

  @Override
  public int getCollectionCount() {
    return collections != null ? collections.size() : 0;
  }

  @Override
  public boolean containsCollection(final String name) {
    return hasCollections() && collectionMap.containsKey(name);
  }

  @Override
  public Set<String> getCollectionNames() {
    if (!hasCollections()) {
      return Collections.emptySet();
    }
    return Collections.unmodifiableSet(collectionMap.keySet());
  }

  @Override
  public SimpleControlCollection getCollectionAt(final int index) {
    if (collections == null) {
      throw new IndexOutOfBoundsException("No collections");
    }
    return collections.get(index);
  }

  @Override
  public int indexOfCollection(final String name) {
    // no children
    if (collections == null) {
      return -1;
    }
    // use a linear scan if no map and small lists
    if (collectionIndexMap == null && collections.size() < CHILD_SEQ_SCAN_THRESHOLD) {
      // linear scan \o/
      for (int i = 0; i < collections.size(); i++) {
        if (name.equals(collections.get(i).getName())) {
          return i;
        }
      }
      return -1;
    }
    // hash map (builds index if necessary)
    indexCollections();
    final Integer index = collectionIndexMap.get(name);
    return index != null ? index : -1;
  }

  @Override
  public SimpleControlCollection getCollection(final String name) {
    if (collections == null) {
      return null;
    }
    return collectionMap.get(name);
  }

  @Override
  public SimpleControlCollection addCollection(final String name, final int size) {
    return addCollection(name, size, null);
  }

  @Override
  public SimpleControlCollection addCollection(final String name, final int size, final Control template) {
    // validate
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException(NAME_NULL_OR_EMPTY_MSG);
    }
    if (this.containsChildNode(name)) {
      throw new IllegalArgumentException("Member named [" + name + "] already exists");
    }
    // create structures
    if (collections == null) {
      // The list and the map are created together and set to null together, as for children.
      collections = new ArrayList<SimpleControlCollection>(INITIAL_CHILD_ARRAY_LENGTH);
      collectionMap = new HashMap<String, SimpleControlCollection>();
    }
    // create new collection
    final SimpleControlCollection newCollection = createCollection(name, size);
    // add to map and list
    collections.add(newCollection);
    collectionMap.put(name, newCollection);
    // update indexing flag
    collectionIndexMap = null;
    // fire events
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      // The collection's broker is attached before the add event fires. Template copying happens
      // only after that.
      newCollection.setEventBroker(broker.createChildBroker(newCollection));
      broker.fireNodeAdded(this, newCollection.getPath());
    }
    // initialize items based on template
    if (template != null) {
      // The template is copied into each of the size items. A size of 0 copies nothing.
      for (int i = 0; i < size; i++) {
        newCollection.getItem(i).copyFrom(template);
      }
    }
    return newCollection;
  }

  /**
   * 
   * @param name
   *          the name of the collection
   * @param size
   *          the size of the collection
   * @return a new Control collection with the given name and size
   * 
   */
  protected SimpleControlCollection createCollection(final String name, final int size) {
    return new SimpleControlCollection(name, this, size);
  }

  @Override
  public void removeCollectionAt(final int index) {
    // validate
    if (collections == null) {
      throw new IndexOutOfBoundsException("No collections");
    }
    // remove from list and map
    final SimpleControlCollection removed = collections.remove(index);
    collectionMap.remove(removed.getName());
    // update indexing flag
    collectionIndexMap = null;
    // detach collection broker
    final ControlEventBroker collectionBroker = removed.getEventBroker();
    if (collectionBroker != null) {
      collectionBroker.setParentBroker(null);
    }
    // detach item brokers
    final int size = removed.getSize();
    // Each initialized item's broker link is cleared, up to the removed collection's current size.
    for (int i = 0; i < size; i++) {
      if (!removed.isItemInitialized(i)) {
        continue;
      }
      final ControlEventBroker removedBroker = removed.getItem(i).getEventBroker();
      if (removedBroker != null) {
        removedBroker.setParentBroker(null);
      }
    }
    // fire events
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireNodeRemoved(this, removed.getPath());
    }
    // destroy
    destroyCollection(removed);
  }

  /**
   * Destroys a collection that has been removed from this node. Calls {@link SimpleControlCollection#clear()} in this default implementation. This method
   * is called after the associated event has been fired.
   * 
   * @param collection
   *          the collection to destroy
   */
  protected void destroyCollection(final SimpleControlCollection collection) {
    collection.clear();
  }

  @Override
  public boolean removeCollection(final String name) {
    // The same index lookup is used here, and may build the collection index before the removal
    // drops it.
    final int index = indexOfCollection(name);
    if (index < 0) {
      return false;
    }
    removeCollectionAt(index);
    return true;
  }

  /**
   * The collections are detached before one tree-changed event and destroyed after it.
   */
  @Override
  public void removeAllCollections() {
    // remove collections from the model
    final List<SimpleControlCollection> oldCollections = removeAllCollectionsInternal();
    // fire event
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireTreeChanged(this, getPath());
    }
    // destroy collections
    if (oldCollections != null) {
      for (final SimpleControlCollection collection : oldCollections) {
        destroyCollection(collection);
      }
    }
  }

  /**
   * Removes all collections from bookkeeping structures.
   * 
   * @return the collection that has been set as the value of {@link #collections} - null if no collections
   */
  private List<SimpleControlCollection> removeAllCollectionsInternal() {
    if (collections == null) {
      return null;
    }
    for (final SimpleControlCollection collection : collections) {
      final ControlEventBroker broker = collection.getEventBroker();
      if (broker != null) {
        broker.setParentBroker(null);
      }
    }
    final List<SimpleControlCollection> oldCollections = collections;
    collections = null;
    collectionMap = null;
    collectionIndexMap = null;
    return oldCollections;
  }

  @Override
  public void indexCollections() {
    if (collections != null && collectionIndexMap == null) {
      collectionIndexMap = new HashMap<String, Integer>();
      for (int i = 0; i < collections.size(); i++) {
        final SimpleControlCollection collection = collections.get(i);
        // Each stored index equals the list position.
        collectionIndexMap.put(collection.getName(), i);
      }
    }
  }

  // CHILD NODES --------------------------------------------------------------------------------------------------------

  @Override
  public boolean isEmpty() {
    // A node is empty when it has no children, no attributes and no collections.
    return !hasChildNodes();
  }

  @Override
  public boolean hasChildNodes() {
    return hasChildren() || hasAttributes() || hasCollections();
  }

  @Override
  public int getChildNodeCount() {
    return getChildCount() + getAttributeCount() + getCollectionCount();
  }

  @Override
  public boolean containsChildNode(final String name) {
    // This is the name check that keeps member names unique across the three kinds.
    return containsChild(name) || containsAttribute(name) || containsCollection(name);
  }

  @Override
  public Iterator<ControlTreeNode> childNodeIterator() {
    return new ChildNodeIterator(this);
  }

  @Override
  public void clear() {
    // remove collections, children and attributes from the model
    final List<SimpleControlCollection> oldCollections = removeAllCollectionsInternal();
    // All three kinds are detached before the single event below. After the event, collections are
    // destroyed first, then children, then attributes.
    final List<SimpleControl> oldChildren = removeAllChildrenInternal();
    final Collection<SimpleControlAttribute<?>> oldAttributes = removeAllAttributesInternal();
    // global event
    final ControlEventBroker broker = getEventBroker();
    if (broker != null) {
      broker.fireTreeChanged(this, getPath());
    }
    // destroy collections
    if (oldCollections != null) {
      for (final SimpleControlCollection collection : oldCollections) {
        destroyCollection(collection);
      }
    }
    // destroy children
    if (oldChildren != null) {
      for (final SimpleControl removed : oldChildren) {
        destroyChildControl(removed);
      }
    }
    // destroy attributes
    if (oldAttributes != null) {
      for (final SimpleControlAttribute<?> attribute : oldAttributes) {
        destroyAttribute(attribute);
      }
    }
  }

  /**
   * An indexed first element selects a collection item. Otherwise the name is tried as a child,
   * then an attribute, then a collection. Names are unique across the three kinds, so at most one
   * can match. A missing last element gives null and a missing intermediate element throws. For
   * example, a one-element path to an absent name returns null, while a two-element path starting
   * with that name throws.
   */
  @Override
  public ControlTreeNode resolve(final ControlPath path) {
    // check empty path
    final int length = path.getLength();
    if (length == 0) {
      throw new IllegalArgumentException(CANNOT_RESOLVE_EMPTY_PATH_MSG);
    }
    final ControlPathElement first = path.getFirstPathElement();
    final String nodeName = first.getNodeName();
    // indexed path means collection access
    if (first instanceof IndexedControlPathElement) {
      final ControlCollection collection = getCollection(nodeName);
      if (collection == null) {
        throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain collection ["
                                            + nodeName
                                            + "]");
      }
      final int index = ((IndexedControlPathElement) first).getIndex();
      // index beyond the current collection size
      if (index >= collection.getSize()) {
        // path ends at the missing item, so there is nothing to return
        if (length == 1) {
          return null;
        }
        // path continues beyond a non-accessible index of a node
        throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain index [" + index + "]");
      }
      // get item
      final Control item = collection.getItem(index);
      if (length == 1) {
        return item;
      }
      // The consumed first element is dropped and the rest is resolved by the item.
      return item.resolve(path.getSubpath(1));
    }
    // check if name refers to a child
    final Control child = getChild(nodeName);
    if (child != null) {
      if (length == 1) {
        return child;
      }
      return child.resolve(path.getSubpath(1));
    }
    // check if name refers to an attribute
    final ControlAttribute<?> attribute = getAttribute(nodeName);
    if (attribute != null) {
      if (length == 1) {
        return attribute;
      }
      // attributes have no children
      throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] contains an attribute under name ["
                                          + nodeName
                                          + "] - no attribute children allowed");
    }
    // check if name refers to a collection
    final ControlCollection collection = getCollection(nodeName);
    if (collection != null) {
      if (length == 1) {
        return collection;
      }
      // collection items are only reachable through an indexed path element
      throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] contains a collection under name ["
                                          + nodeName
                                          + "] - no direct children allowed");
    }
    // path didn't exist in model
    if (length == 1) {
      return null;
    }
    throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain child [" + nodeName + "]");
  }

  /**
   * Only children and collection items are followed. A name that belongs to an attribute, or to a
   * collection used without an index, is looked up as a child and so resolves to null or throws.
   */
  @Override
  public Control resolveControl(final ControlPath path) {
    // check empty path
    final int length = path.getLength();
    if (length == 0) {
      throw new IllegalArgumentException(CANNOT_RESOLVE_EMPTY_PATH_MSG);
    }
    // resolve first path element
    Control element;
    final ControlPathElement first = path.getFirstPathElement();
    // indexed -> lookup collection
    if (first instanceof IndexedControlPathElement) {
      final ControlCollection collection = getCollection(first.getNodeName());
      if (collection == null) {
        throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain collection ["
                                            + first.getNodeName()
                                            + "]");
      }
      final int index = ((IndexedControlPathElement) first).getIndex();
      // items beyond the current collection size resolve to null
      if (index < collection.getSize()) {
        element = collection.getItem(index);
      } else {
        element = null;
      }
    } else {
      // attempt to find a child
      element = getChild(first.getNodeName());
    }
    // resolve against found element
    if (length == 1) {
      return element;
    } else if (element == null) {
      // This also covers an index at or beyond the collection size when the path continues past
      // it.
      throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain child [" + first.getNodeName() + "]");
    }
    return element.resolveControl(path.getSubpath(1));
  }

  @Override
  public ControlAttribute<?> resolveAttribute(final ControlPath path) {
    // All but the last element are resolved as a control path. The last element must be a plain
    // attribute name. For example, in a three-element path the first two elements locate the
    // control and the third names the attribute.
    final int length = path.getLength();
    if (length == 0) {
      throw new IllegalArgumentException(CANNOT_RESOLVE_EMPTY_PATH_MSG);
    }
    final ControlPathElement first = path.getFirstPathElement();
    // single name -> lookup own attributes
    if (length == 1) {
      // exclude attributes that have indexed path
      if (first instanceof IndexedControlPathElement) {
        throw new ControlModelException("Indexed attributes not supported");
      }
      return getAttribute(first.getNodeName());
    }
    // resolve control part of the path and then get attribute from that
    final ControlPath elementPath = path.getSubpath(0, length - 1);
    // An intermediate missing element throws inside resolveControl. A missing last control comes
    // back as null and is reported below.
    final Control element = resolveControl(elementPath);
    // check that the element was found
    if (element == null) {
      throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain element with path [" + elementPath + "]");
    }
    // extract name using last path element
    final ControlPathElement last = path.getLastPathElement();
    // exclude attributes that have indexed path
    if (last instanceof IndexedControlPathElement) {
      throw new ControlModelException("Indexed attributes not supported");
    }
    return element.getAttribute(last.getNodeName());
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Serializable> ControlAttribute<T> resolveAttribute(final ControlPath path, final Class<T> expectedValueClass) {
    // do unchecked access to path ...
    final ControlAttribute<?> attribute = resolveAttribute(path);
    // and perform value class check
    if (attribute == null) {
      return null;
    }
    // The value class must match exactly, as in getAttribute with a class argument. A supertype
    // such as Number is rejected for an Integer attribute.
    if (expectedValueClass != attribute.getValueClass()) {
      throw new ClassCastException("Attribute named ["
                                       + attribute.getName()
                                       + "] has value class ["
                                       + attribute.getValueClass().getName()
                                       + "] not convertible to ["
                                       + expectedValueClass.getName()
                                       + "]");
    }
    return (ControlAttribute<T>) attribute;
  }

  /**
   * This is laid out like resolveAttribute: the leading elements locate the control, and the last
   * plain name selects its collection.
   */
  @Override
  public ControlCollection resolveCollection(final ControlPath path) {
    final int length = path.getLength();
    if (length == 0) {
      throw new IllegalArgumentException(CANNOT_RESOLVE_EMPTY_PATH_MSG);
    }
    final ControlPathElement first = path.getFirstPathElement();
    // single name -> lookup a own collections
    if (length == 1) {
      // indexed path -> not a valid collection name
      if (first instanceof IndexedControlPathElement) {
        throw new ControlModelException("Collection name must not be indexed");
      }
      return getCollection(first.getNodeName());
    }
    // resolve control part of the path and then get collection from that
    final ControlPath elementPath = path.getSubpath(0, length - 1);
    // An intermediate missing element throws inside resolveControl. A missing last control comes
    // back as null and is reported below.
    final Control element = resolveControl(elementPath);
    // check that the element was found
    if (element == null) {
      throw new ControlModelException(NODE_BRACKET_MSG + getName() + "] does not contain element with path [" + elementPath + "]");
    }
    // extract name using last path element
    final ControlPathElement last = path.getLastPathElement();
    // indexed path -> not a valid collection name
    if (last instanceof IndexedControlPathElement) {
      throw new ControlModelException("Collection name must not be indexed");
    }
    // look it up from found element
    return element.getCollection(last.getNodeName());
  }

  @Override
  public ControlTreeNode resolve(final String path) {
    // The string forms parse the path with ControlPathImpl and delegate.
    return resolve(new ControlPathImpl(path));
  }

  @Override
  public Control resolveControl(final String path) {
    return resolveControl(new ControlPathImpl(path));
  }

  @Override
  public ControlAttribute<?> resolveAttribute(final String path) {
    return resolveAttribute(new ControlPathImpl(path));
  }

  @Override
  public <T extends Serializable> ControlAttribute<T> resolveAttribute(final String path, final Class<T> expectedValueClass) {
    return resolveAttribute(new ControlPathImpl(path), expectedValueClass);
  }

  @Override
  public ControlCollection resolveCollection(final String path) {
    return resolveCollection(new ControlPathImpl(path));
  }

  @Override
  public Control copy() {
    // The copy has this node's name and no parent. It is filled through the fastCleanCopy hook
    // with no monitor.
    final SimpleControl copy = createCopy();
    copy.fastCleanCopy(this, null, null);
    return copy;
  }

  /**
   * @return a new clean copy of the Control
   */
  protected SimpleControl createCopy() {
    return new SimpleControl(getName());
  }

  @Override
  public void copyFrom(final Control other) {
    copyFrom(other, null, null);
  }

  @Override
  public <X> void copyFrom(final Control other, final ControlCopyMonitor<X> monitor, final X contextObject) {
    // start bulk change on own broker
    final ControlEventBroker broker = getEventBroker();
    boolean bulkChangeOwner = false;
    if (broker != null) {
      // Only the call that started the bulk change finishes it, and the finally block ends it even
      // when copying throws.
      bulkChangeOwner = broker.startBulkChange();
    }
    try {
      copyFromInternal(other, monitor, contextObject);
    } finally {
      // terminate bulk change on own broker
      if (broker != null && bulkChangeOwner) {
        broker.finishBulkChange(true);
      }
    }
  }

  @Override
  public void copyFrom(final Control other, final ControlPath along) {
    copyFrom(other, along, null, null);
  }

  @Override
  public <X> void copyFrom(final Control other,
      final ControlPath along,
      final ControlCopyMonitor<X> monitor,
      final X contextObject) {
    final int length = along.getLength();
    // empty path -> copy the whole node
    if (length == 0) {
      // An empty path copies the whole node, including its own bulk change handling.
      copyFrom(other, monitor, contextObject);
      return;
    }
    // start bulk change on own broker
    final ControlEventBroker broker = getEventBroker();
    boolean bulkChangeOwner = false;
    if (broker != null) {
      // Bulk ownership is handled the same way as in the whole-node copy.
      bulkChangeOwner = broker.startBulkChange();
    }
    try {
      copyFromInternal(other, along, monitor, contextObject);
    } finally {
      // terminate bulk change on own broker
      if (broker != null && bulkChangeOwner) {
        broker.finishBulkChange(true);
      }
    }
  }

  /**
   * Copies this node's own state, then follows only the one branch named by the path. The path is
   * never empty here because the public overload handles the empty case first. For an indexed
   * element, the other node must hold the named collection and an item at that index.
   */
  private <X> void copyFromInternal(final Control other, final ControlPath along, final ControlCopyMonitor<X> monitor, final X contextObject) {
    // copy the node
    copyNodeFrom(other);
    // recursively walk "down" the path
    final ControlPathElement first = along.getFirstPathElement();
    final String firstName = first.getNodeName();
    // collection path element
    if (first instanceof IndexedControlPathElement) {
      final ControlCollection otherCollection = other.getCollection(firstName);
      final int otherCollectionSize = otherCollection.getSize();
      final int index = ((IndexedControlPathElement) first).getIndex();
      // The other's item is fetched before the monitor is consulted.
      final Control otherItem = otherCollection.getItem(index);
      // copy collection
      // ... resolve or ...
      SimpleControlCollection collection = getCollection(firstName);
      // ... create
      if (monitor != null) {
        // The target collection is null when it does not exist here yet. A false answer stops the
        // whole branch walk, not just this collection.
        final boolean goOn = monitor.beforeCollectionCopied(otherCollection, collection, contextObject);
        if (!goOn) {
          return;
        }
      }
      boolean collectionCreated = false;
      if (collection == null) {
        // A missing collection is created with the other's size. An existing one is only ever
        // grown, never shrunk, so items beyond the other's size are kept.
        collection = addCollection(firstName, otherCollectionSize);
        collectionCreated = true;
      } else if (collection.getSize() < otherCollectionSize) {
        // ensure adequate size
        collection.ensureSize(otherCollectionSize);
      }
      // copy node ...
      collection.copyNodeFrom(otherCollection);
      if (monitor != null) {
        monitor.afterCollectionCopied(otherCollection, collection, collectionCreated, contextObject);
      }
      // copy child corresponding to item
      final boolean itemInitialized = collection.isItemInitialized(index);
      // An item that has not been initialized yet is handed to the monitor as null. The later
      // "created" flag is the inverse of itemInitialized.
      Control item = itemInitialized ? collection.getItem(index) : null;
      if (monitor != null) {
        final boolean goOn = monitor.beforeChildCopied(otherItem, item, contextObject);
        if (!goOn) {
          return;
        }
      }
      // perform lazy item initialization if necessary
      if (item == null) {
        item = collection.getItem(index);
      }
      // recurse
      item.copyFrom(otherItem, along.getSubpath(1), monitor, contextObject);
      // An item that was not initialized before this copy is reported to the monitor as created.
      if (monitor != null) {
        monitor.afterChildCopied(otherItem, item, !itemInitialized, contextObject);
      }
    }
    // control path element
    else {
      // copy child control
      final Control otherChild = other.getChild(firstName);
      if (otherChild != null) {
        // A plain element is looked up as a child first and then as an attribute. If it names an
        // attribute, the rest of the path is ignored. If it names a collection without an index,
        // nothing beyond this node's state is copied.
        copyChild(firstName, otherChild, along.getSubpath(1), monitor, contextObject);
      } else {
        // copy attribute
        final ControlAttribute<?> otherAttribute = other.getAttribute(firstName);
        if (otherAttribute != null) {
          copyAttribute(firstName, otherAttribute, monitor, contextObject);
        }
      }
    }
  }

  /**
   * The copy merges: members of this node that the other lacks are kept. Children are copied
   * first, then attributes, then collections, each in the other's order.
   */
  private <X> void copyFromInternal(final Control other, final ControlCopyMonitor<X> monitor, final X contextObject) {
    copyNodeFrom(other);
    // create/update children
    final int childCount = other.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final Control otherChild = other.getChildAt(i);
      final String childName = otherChild.getName();
      copyChild(childName, otherChild, null, monitor, contextObject);
    }
    // create/update attributes
    final Set<String> attributeNames = other.getAttributeNames();
    for (final String attributeName : attributeNames) {
      final ControlAttribute<?> otherAttribute = other.getAttribute(attributeName);
      copyAttribute(attributeName, otherAttribute, monitor, contextObject);
    }
    // create/update collections
    final int collectionCount = other.getCollectionCount();
    for (int i = 0; i < collectionCount; i++) {
      final ControlCollection otherCollection = other.getCollectionAt(i);
      final String collectionName = otherCollection.getName();
      copyCollection(collectionName, otherCollection, monitor, contextObject);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private <X> void copyChild(final String childName,
      final Control otherChild,
      final ControlPath along,
      final ControlCopyMonitor<X> monitor,
      final X contextObject) {
    // resolve or ...
    Control child = getChild(childName);
    // ... create new instances
    if (monitor != null) {
      // The target child is null when it does not exist yet. A false answer skips this child
      // entirely.
      final boolean goOn = monitor.beforeChildCopied(otherChild, child, contextObject);
      if (!goOn) {
        return;
      }
    }
    boolean created = false;
    if (child == null) {
      child = addChild(childName);
      created = true;
    }
    // copy state
    if (along == null) {
      child.copyFrom(otherChild, monitor, contextObject);
    } else {
      // A non-null path limits the child's copy to that branch.
      child.copyFrom(otherChild, along, monitor, contextObject);
    }
    if (monitor != null) {
      monitor.afterChildCopied(otherChild, child, created, contextObject);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private <T extends Serializable, X> void copyAttribute(final String attributeName,
      final ControlAttribute<T> otherAttribute,
      final ControlCopyMonitor<X> monitor,
      final X contextObject) {
    // resolve or ...
    ControlAttribute<?> attribute = getAttribute(attributeName);
    if (monitor != null) {
      // The target attribute is null when it does not exist yet. A false answer skips this
      // attribute.
      final boolean goOn = monitor.beforeAttributeCopied(otherAttribute, attribute, contextObject);
      if (!goOn) {
        return;
      }
    }
    boolean created = false;
    if (attribute == null) {
      // ... create new attribute
      attribute = addAttribute(attributeName, otherAttribute.getConstraint());
      created = true;
    } else {
      // check that types match
      // NO check of constraints ... (likely different for models describing the "same" thing)
      final Class<?> valueClass = attribute.getValueClass();
      // The existing value class must accept the other's class. For example, an existing Number
      // attribute accepts an Integer source, but an Integer attribute with a Number source throws.
      // The existing constraint is kept and not compared.
      if (!valueClass.isAssignableFrom(otherAttribute.getValueClass())) {
        throw new ControlModelException("Attribute [" + getName() + "] already exists with different value class");
      }
    }
    // then set value
    attribute.copyFrom(otherAttribute);
    if (monitor != null) {
      monitor.afterAttributeCopied(otherAttribute, attribute, created, contextObject);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private <X> void copyCollection(final String collectionName,
      final ControlCollection otherCollection,
      final ControlCopyMonitor<X> monitor,
      final X contextObject) {
    ControlCollection collection = getCollection(collectionName);
    if (monitor != null) {
      // The target collection is null when it does not exist yet. A false answer skips this
      // collection.
      final boolean goOn = monitor.beforeCollectionCopied(otherCollection, collection, contextObject);
      if (!goOn) {
        return;
      }
    }
    boolean created = false;
    if (collection == null) {
      // A missing collection is created with the other's size before its contents are copied.
      collection = addCollection(collectionName, otherCollection.getSize());
      created = true;
    }
    // copy collection
    collection.copyFrom(otherCollection, monitor, contextObject);
    if (monitor != null) {
      monitor.afterCollectionCopied(otherCollection, collection, created, contextObject);
    }
  }

  /**
   * Copies the model from another node into this freshly created node. This default implementation delegates to
   * {@link #copyFrom(Control, ControlCopyMonitor, Object)}.
   * 
   * @param other
   *          the Control to copy from
   * @param monitor
   *          the monitor to use for observing the copy process - may be null
   * @param contextObject
   *          the objects to provide to the monitor - may be null (if the object type is not relevant to the monitor)
   */
  protected <X> void fastCleanCopy(final SimpleControl other, final ControlCopyMonitor<X> monitor, final X contextObject) {
    copyFrom(other, monitor, contextObject);
  }

  @Override
  public String toString() {
    return "CONTROL{" + getPath() + "}";
  }

}
