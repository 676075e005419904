package com.ixvitix.api.model.control.helper;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeDecorator;
import com.ixvitix.api.model.control.ControlTreeNodeProcessor;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.IndexedControlPathElement;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Simple helper class that allows to "nest" other controls.
 */
public class ControlHelper {
	/**
	 * Control instance of this helper
	 */
	private final Control control;

	/**
	 * Iff set to true, nodes decorator will be applied to every node in a collection
	 */
	private boolean alwaysDecorateCollectionItems;

	public ControlHelper(final Control control) {
		this.control = control;
	}

	/**
	 * @return Control instance of this helper
	 */
	public Control getControl() {
		return this.control;
	}

	/**
	 * @return true iff set to true, nodes decorator will be applied to every node in a collection
	 */
	public boolean isAlwaysDecorateCollectionItems() {
		return alwaysDecorateCollectionItems;
	}

	/**
	 * @param alwaysDecorateCollectionItems iff set to true, nodes decorator will be applied to every node in a collection
	 */
	public void setAlwaysDecorateCollectionItems(final boolean alwaysDecorateCollectionItems) {
		this.alwaysDecorateCollectionItems = alwaysDecorateCollectionItems;
	}

	@SuppressWarnings("unchecked")
	public ControlAttribute<Double> getDoubleAttribute(final String name) {
		return this.control.getAttribute(name, Double.class);
	}

	@SuppressWarnings("unchecked")
	public Double getDouble(final String name) {
		return this.control.getAttribute(name, Double.class).getValue();
	}

	@SuppressWarnings("unchecked")
	public double getDoubleValue(final String name) {
		return this.control.getAttribute(name, Double.class).getValue();
	}

	@SuppressWarnings("unchecked")
	public Double[] getDoubles(final String name) {
		return this.control.getAttribute(name, Double.class).getValues();
	}

	@SuppressWarnings("unchecked")
	public void setDouble(final String name, final Double value) {
		this.control.getAttribute(name, Double.class).setValue(value);
	}

	@SuppressWarnings("unchecked")
	public void setDoubles(final String name, final Double... values) {
		this.control.getAttribute(name, Double.class).setValues(values);
	}

	/**
	 * <p>Grows missing nodes along the passed path, which must start with the path of this node.
	 *
	 * <p>If a node along the path already exists, but is not of the required kind, an exception will be thrown.
	 *
	 * <p>Otherwise this method will only create missing nodes - nodes already present along the path
	 * will be taken for result.
	 *
	 * <p>Path should be one that points to a Control node, not a collection node.
	 *
	 * @param path path that leads to path control.
	 * @return Control instance
	 */
	public Control growChild(final ControlPath path) {
		return growChild(path, null);
	}

	/**
	 * <p>Grows missing nodes along the passed path, which must start with the path of this node.
	 *
	 * <p>Nodes decorators will be applied to each new node. Already existing collection items are decorated
	 * only if "alwaysDecorateCollectionItems" property is set, which defaults to false.
	 *
	 * <p>If a node along the path already exists, but is not of the required kind, an exception will be thrown.
	 *
	 * <p>Otherwise this method will only create missing nodes - nodes already present along the path
	 * will be taken for result.
	 *
	 * <p>Path should be one that points to a Control node, not a collection node.
	 *
	 * @param path                   path that leads to path control.
	 * @param newNodeDecorators      decorators applied to new nodes, may be null
	 * @return Control instance
	 */
	public Control growChild(final ControlPath path, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		// The prefix check runs before anything is created, so a path outside this control's
		// subtree leaves the tree unchanged.
		if (!path.beginsWith(this.control.getPath())) {
			throw new IllegalArgumentException("Path must start with wrapped component path");
		}

		// Drops this control's own elements from the front. For this control at p1.p2 and path
		// p1.p2.p3[1].p4, the relative path is p3[1].p4.
		final ControlPath relativePath = path.getSubpath(this.control.getPath().getLength());

		return growRelativeChild(relativePath, newNodeDecorators);
	}

	/**
	 * <p>Grows missing nodes along the passed path, that is relative to this node, {@link #getControl()}
	 *
	 * <p>Nodes decorators will be applied to each new node. Already existing collection items are decorated
	 * only if "alwaysDecorateCollectionItems" property is set, which defaults to false.
	 *
	 * <p>If a node along the path already exists, but is not of the required kind, an exception will be thrown.
	 *
	 * <p>Otherwise this method will only create missing nodes - nodes already present along the path
	 * will be taken for result.
	 *
	 * <p>Path should be one that points to a Control node, not a collection node.
	 *
	 * @param relativePath           path relative to this node that leads to path control.
	 * @param newNodeDecorators      decorators applied to new nodes, may be null
	 * @return Control instance
	 */
	public Control growRelativeChild(final ControlPath relativePath, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		// Walks down from this control, one path element at a time. An empty relative path returns
		// this control itself.
		Control current = this.control;

		for (final Iterator<ControlPathElement> pathIterator = relativePath.getPathIterator(); pathIterator.hasNext(); ) {
			final ControlPathElement element = pathIterator.next();
			final String name = element.getNodeName();

			boolean existingItem;

			// An indexed element names a collection under the current control, and its index
			// selects the item to continue from.
			if (element instanceof IndexedControlPathElement) {
				final IndexedControlPathElement indexed = (IndexedControlPathElement) element;
				final int index = indexed.getIndex();

				ControlCollection collection = current.getCollection(name);

				if (collection == null) {
					// A member of any other kind with the same name is never replaced; growing
					// stops with an exception.
					if (current.containsChildNode(name)) {
						throw new ControlModelException("Node [" + current.getPath() + "] already contains some member [" + name + "], which is not a collection");
					}

					// The size is index + 1 so the requested slot exists. For example, index 3
					// creates a collection of size 4.
					collection = current.addCollection(name, index + 1);

					// Decorators run on the new collection node first, then on the selected item
					// below.
					if (newNodeDecorators != null) {
						for (ControlTreeNodeDecorator decorator : newNodeDecorators) {
							decorator.decorate(collection);
						}
					}

					existingItem = false;
				} else {
					final int existingSize = collection.getSize();
					// Only grows, never shrinks. For example, size 2 and index 4 calls
					// ensureSize(5).
					if (index >= existingSize) {
						collection.ensureSize(index + 1);

						existingItem = false;
					} else {
						// A slot inside the current size counts as existing only once it is
						// initialized. An uninitialized slot is treated as new and gets decorated.
						existingItem = collection.isItemInitialized(index);
					}
				}

				current = collection.getItem(index);

				// With alwaysDecorateCollectionItems set, decorators run again on an existing item
				// on every call that passes through it, so they must tolerate repeated
				// application.
				if ((alwaysDecorateCollectionItems || !existingItem) && newNodeDecorators != null) {
					for (ControlTreeNodeDecorator decorator : newNodeDecorators) {
						decorator.decorate(current);
					}
				}
			} else {
				// A plain element must name a Control child. A collection or attribute with that
				// name is a conflict.
				Control child = current.getChild(name);

				if (child == null) {
					if (current.containsChildNode(name)) {
						throw new ControlModelException("Node [" + current.getPath() + "] already contains some member [" + name + "], which is not a control");
					}

					child = current.addChild(name);

					// Unlike collection items, an existing child control is never decorated again.
					if (newNodeDecorators != null) {
						for (ControlTreeNodeDecorator decorator : newNodeDecorators) {
							decorator.decorate(child);
						}
					}
				}

				current = child;
			}
		}

		return current;
	}

	/**
	 * <p>Grows missing nodes along the passed path.
	 *
	 * <p>For a path,
	 * p1.p2.p3.p4,
	 * p1.p2.p3 will be grown to a new control,
	 * and new required collection p4 will be added as a child to
	 * newly grown control.
	 *
	 * <p>The last path element must NOT be indexed - if it is, an exception will be thrown.
	 *
	 * <p>If a node along the path already exists, but is not of the required kind, an exception will be thrown.
	 *
	 * <p>Otherwise this method will only create missing nodes - nodes already present along the path
	 * will be taken for result.
	 *
	 * @param path                   path that ends with a leaf collection node
	 * @param size                   size of a newly created collection
	 * @return ControlCollection instance
	 */
	public ControlCollection growCollection(final ControlPath path, final int size) {
		return growCollection(path, size, null);
	}

	/**
	 * <p>Grows missing nodes along the passed path.
	 *
	 * <p>For a path,
	 * p1.p2.p3.p4,
	 * p1.p2.p3 will be grown to a new control,
	 * and new required collection p4 will be added as a child to
	 * newly grown control.
	 *
	 * <p>The last path element must NOT be indexed - if it is, an exception will be thrown.
	 *
	 * <p>Nodes decorators will be applied to each new node.
	 *
	 * <p>If a node along the path already exists, but is not of the required kind, an exception will be thrown.
	 *
	 * <p>Otherwise this method will only create missing nodes - nodes already present along the path
	 * will be taken for result.
	 *
	 * @param path                   path that ends with a leaf collection node
	 * @param size                   size of a newly created collection
	 * @param newNodeDecorators      decorators applied to new nodes, may be null
	 * @return ControlCollection instance
	 */
	public ControlCollection growCollection(final ControlPath path, final int size, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		// The leaf is validated before any parent is grown, so a bad leaf creates no nodes.
		final ControlPathElement last = path.getLastPathElement();

		if (last == null) {
			throw new IllegalArgumentException("Empty path");
		}

		if (last instanceof IndexedControlPathElement) {
			throw new IllegalArgumentException("Last path element must not be indexed");
		}

		Control parent;

		// The parent path is every element but the last. For p1.p2.p3.p4 the parent is p1.p2.p3; a
		// one-element path uses this control as the parent.
		if (path.getLength() > 1) {
			parent = growChild(path.getSubpath(0, path.getLength() - 1), newNodeDecorators);
		} else {
			parent = this.control;
		}

		return growCollectionLeaf(parent, last, size, newNodeDecorators);
	}

	/**
	 * <p>Grows missing nodes along the passed path, that is relative to this node, {@link #getControl()}.
	 *
	 * <p>For a path,
	 * p1.p2.p3.p4,
	 * p1.p2.p3 will be grown to a new control,
	 * and new required collection p4 will be added as a child to
	 * newly grown control.
	 *
	 * <p>The last path element must NOT be indexed - if it is, an exception will be thrown.
	 *
	 * <p>Nodes decorators will be applied to each new node.
	 *
	 * <p>If a node along the path already exists, but is not of the required kind, an exception will be thrown.
	 *
	 * <p>Otherwise this method will only create missing nodes - nodes already present along the path
	 * will be taken for result.
	 *
	 * @param relativePath       path that ends with a leaf collection node and which is relative to this node
	 * @param size               size of a newly created collection
	 * @param newNodeDecorators  decorators applied to new nodes, may be null
	 * @return ControlCollection instance
	 */
	public ControlCollection growRelativeCollection(final ControlPath relativePath, final int size, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		// Same rules as growCollection, but the path is taken relative to this control.
		final ControlPathElement last = relativePath.getLastPathElement();

		if (last == null) {
			throw new IllegalArgumentException("Empty path");
		}

		if (last instanceof IndexedControlPathElement) {
			throw new IllegalArgumentException("Last path element must not be indexed");
		}

		Control parent;

		if (relativePath.getLength() > 1) {
			parent = growRelativeChild(relativePath.getSubpath(0, relativePath.getLength() - 1), newNodeDecorators);
		} else {
			parent = this.control;
		}

		return growCollectionLeaf(parent, last, size, newNodeDecorators);
	}

	/**
	 * Grows collection for a leaf, given parent
	 *
	 * @param parent             Parent of the collection
	 * @param leaf               Leaf containing collection name
	 * @param size               size of a newly created collection
	 * @param newNodeDecorators  decorators applied to a new collection, may be null
	 * @return existing or newly created collection
	 */
	private ControlCollection growCollectionLeaf(final Control parent, final ControlPathElement leaf, final int size, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		final String collectionName = leaf.getNodeName();

		// size is used only when the collection is created; an existing collection is returned
		// whatever its size, and is not decorated.
		ControlCollection collection = parent.getCollection(collectionName);

		if (collection == null) {
			if (parent.containsChildNode(collectionName)) {
				throw new ControlModelException("Node [" + parent.getPath() + "] already contains some member [" + collectionName + "], which is not a collection");
			}

			collection = parent.addCollection(collectionName, size);

			if (newNodeDecorators != null) {
				for (ControlTreeNodeDecorator decorator : newNodeDecorators) {
					decorator.decorate(collection);
				}
			}

			return collection;
		} else {
			// TODO: size check?
			return collection;
		}
	}

	/**
	 * Grows an attribute.
	 *
	 * <p>For a path,
	 * p1.p2.p3.p4,
	 * p1.p2.p3 will be grown to a new control,
	 * and new required attribute p4 will be added as a child to
	 * newly grown control.
	 *
	 * <p>The last path element must NOT be indexed - if it is, an exception will be thrown.
	 *
	 * <p>If attribute already exists along the path, but it's constraint is not equal to passed constraint, then
	 * an exception will be thrown - this method checks if info is logically consistent.
	 *
	 * @param path                   path that ends with a leaf pointing to an attribute
	 * @param constraint             constraint of the attribute
	 * @return ControlAttribute instance
	 */
	public <T extends Serializable> ControlAttribute<T> growAttribute(final ControlPath path, final ControlAttributeConstraint<T> constraint) {
		return growAttribute(path, constraint, null);
	}

	/**
	 * Grows an attribute.
	 *
	 * <p>For a path,
	 * p1.p2.p3.p4,
	 * p1.p2.p3 will be grown to a new control,
	 * and new required attribute p4 will be added as a child to
	 * newly grown control.
	 *
	 * <p>The last path element must NOT be indexed - if it is, an exception will be thrown.
	 *
	 * <p>If the attribute itself won't be created, decorators won't be applied to it.
	 *
	 * <p>If attribute already exists along the path, but it's constraint is not equal to passed constraint, then
	 * an exception will be thrown - this method checks if info is logically consistent.
	 *
	 * @param path                   path that ends with a leaf pointing to an attribute
	 * @param constraint             constraint of the attribute
	 * @param newNodeDecorators      decorators applied to new nodes, may be null
	 * @return ControlAttribute instance
	 */
	public <T extends Serializable> ControlAttribute<T> growAttribute(final ControlPath path, final ControlAttributeConstraint<T> constraint, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		// The leaf is checked before any parent is grown, so an invalid path adds no nodes.
		final ControlPathElement last = path.getLastPathElement();

		if (last == null) {
			throw new IllegalArgumentException("Empty path");
		}

		if (last instanceof IndexedControlPathElement) {
			throw new IllegalArgumentException("Last path element must not be indexed");
		}

		Control parent;

		// Parent controls are grown with the same decorators as the attribute; see growCollection
		// for the parent path rule.
		if (path.getLength() > 1) {
			parent = growChild(path.getSubpath(0, path.getLength() - 1), newNodeDecorators);
		} else {
			parent = this.control;
		}

		return growAttributeLeaf(parent, last, constraint, newNodeDecorators);
	}

	/**
	 * Grows an attribute.
	 *
	 * <p>For a path,
	 * p1.p2.p3.p4,
	 * p1.p2.p3 will be grown to a new control,
	 * and new required attribute p4 will be added as a child to
	 * newly grown control.
	 *
	 * <p>The last path element must NOT be indexed - if it is, an exception will be thrown.
	 *
	 * <p>If the attribute itself won't be created, decorators won't be applied to it.
	 *
	 * <p>If attribute already exists along the path, but it's constraint is not equal to passed constraint, then
	 * an exception will be thrown - this method checks if info is logically consistent.
	 *
	 * @param relativePath       path that ends with a leaf pointing to an attribute and which is relative to this node
	 * @param constraint         constraint of the attribute
	 * @param newNodeDecorators  decorators applied to new nodes, may be null
	 * @return ControlAttribute instance
	 */
	public <T extends Serializable> ControlAttribute<T> growRelativeAttribute(final ControlPath relativePath, final ControlAttributeConstraint<T> constraint, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		// Same rules as growAttribute, but the path is taken relative to this control.
		final ControlPathElement last = relativePath.getLastPathElement();

		if (last == null) {
			throw new IllegalArgumentException("Empty path");
		}

		if (last instanceof IndexedControlPathElement) {
			throw new IllegalArgumentException("Last path element must not be indexed");
		}

		Control parent;

		if (relativePath.getLength() > 1) {
			parent = growRelativeChild(relativePath.getSubpath(0, relativePath.getLength() - 1), newNodeDecorators);
		} else {
			parent = this.control;
		}

		return growAttributeLeaf(parent, last, constraint, newNodeDecorators);
	}

	/**
	 * Grows attribute for a leaf, given parent
	 *
	 * @param parent             Parent of the attribute
	 * @param leaf               Leaf containing attribute name
	 * @param constraint         constraint of the attribute
	 * @param newNodeDecorators  decorators applied to a new attribute, may be null
	 * @return existing or newly created attribute
	 */
	@SuppressWarnings("unchecked")
	private <T extends Serializable> ControlAttribute<T> growAttributeLeaf(final Control parent, final ControlPathElement leaf, final ControlAttributeConstraint<T> constraint, final Collection<? extends ControlTreeNodeDecorator> newNodeDecorators) {
		final String attributeName = leaf.getNodeName();

		// Only an attribute is accepted under this name; a control or collection with the name is
		// a conflict.
		final ControlAttribute<?> attribute = parent.getAttribute(attributeName);

		if (attribute == null) {
			if (parent.containsChildNode(attributeName)) {
				throw new ControlModelException("Node [" + parent.getPath() + "] already contains some member [" + attributeName + "], which is not an attribute");
			}

			final ControlAttribute<T> newAttribute = parent.addAttribute(attributeName, constraint);

			if (newNodeDecorators != null) {
				for (ControlTreeNodeDecorator decorator : newNodeDecorators) {
					decorator.decorate(newAttribute);
				}
			}

			return newAttribute;
		} else {
			// An existing attribute is reused only if its constraint equals the requested one,
			// which guards the cast below.
			if (!constraint.equals(attribute.getConstraint())) {
				throw new ControlModelException("Attribute already exists in node [" + parent.getPath() + "], but it's constraint is different than specified");
			}

			// The cast is unchecked at runtime; it relies on the constraint equality checked
			// above.
			return (ControlAttribute<T>) attribute;
		}
	}

	/**
	 * Traverses the node tree.
	 *
	 * @param processor processor called for each node
	 */
	@Deprecated
	public void traverse(final ControlTreeNodeProcessor processor) {
		ControlUtils.traverse(this.control, processor, false);
	}

	/**
	 * Applies the decorator to every node the traversal hands to the processor; the processor
	 * always returns true.
	 */
	public void decorate(final ControlTreeNodeDecorator decorator) {
		final ControlTreeNodeProcessor processor = new ControlTreeNodeProcessor() {
			@Override
			public boolean process(final ControlTreeNode node, final List<ControlTreeNode> path) {
				decorator.decorate(node);

				return true;
			}
		};

		traverse(processor);
	}
}
