/*
 * Holds what every control tree node shares: a name, path and parent fixed at construction, plus a
 * mutable description and a property map created on first use. Equality needs the same class, the
 * same path and the same root instance found through ControlUtils.findRoot, while the hash uses
 * the path alone, so equal nodes always hash alike. An event broker owned by this node is handed
 * down to children through the subclass's hasChildNodes and childNodeIterator. Description changes
 * are announced through the broker only when one is set, and being transient the broker is left
 * out of serialization.
 */
package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.event.ControlEventBroker;
import com.ixvitix.api.model.control.event.DefaultControlEventBroker;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract super class for tree nodes. This provides common functionality for all
 * tree nodes, including node identity, description and properties.
 *
 */
public abstract class AbstractControlTreeNode implements ControlTreeNode {

    /**
     * Name of the node.
     */
    private final String name;

    /**
     * Path of the node
     */
    private final ControlPath path;

    /**
     * Parent of this node.
     */
    private final ControlTreeNode parent;

    /**
     * The description of this node.
     */
    private String description;

    /**
     * Map of properties of this node.
     */
    private Map<String, Serializable> properties;

    /**
     * Event broker managing change events for this node.
     */
    private transient ControlEventBroker eventBroker;

    /**
     * Creates a new instance.
     */
    protected AbstractControlTreeNode(String name, ControlTreeNode parent) {
        // The path is the parent's path followed by an element for the name; with a null parent
        // the path has no prefix.
        this(name, parent, inferPath(name, parent));
    }

    /**
     * Creates a new instance.
     */
    protected AbstractControlTreeNode(String name, ControlTreeNode parent, ControlPath path) {
        // Name and path must be non-null, while parent may be null.
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        this.name = name;
        this.path = path;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ControlPath getPath() {
        return path;
    }

    @Override
    public ControlTreeNode getParent() {
        return parent;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        // Null-aware comparison, so setting the same value, or null over null, changes nothing and
        // fires no event.
        if (this.description == null ? description != null : !this.description.equals(description)) {
            this.description = description;
            if (eventBroker != null) {
                eventBroker.fireNodeChanged(this, path);
            }
        }
    }

    @Override
    public boolean hasProperties() {
        return properties != null && !properties.isEmpty();
    }

    @Override
    public void getProperties(Map<String, ? super Serializable> map) {
        // Until a non-null property is first set the map stays null, and the caller's map is left
        // untouched.
        if (properties == null) {
            return;
        }
        map.putAll(properties);
    }

    @Override
    public Serializable getProperty(String name) {
        if (properties == null) {
            return null;
        }
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, Serializable value) {
        // A null value removes the key rather than storing null, so getProperty returning null
        // always means the key is absent.
        if (value == null) {
            if (properties != null) {
                properties.remove(name);
            }
            return;
        }
        if (properties == null) {
            properties = new HashMap<String, Serializable>();
        }
        properties.put(name, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractControlTreeNode other = (AbstractControlTreeNode) obj;
        // Same path is not enough: nodes with equal paths in different trees differ, because their
        // roots must be the very same instance.
        if (!this.path.equals(other.path)) {
            return false;
        }
        ControlTreeNode ourRoot = ControlUtils.findRoot(this);
        ControlTreeNode otherRoot = ControlUtils.findRoot(other);
        if (ourRoot != otherRoot) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public ControlEventBroker getEventBroker() {
        return eventBroker;
    }

    @Override
    public void setEventBroker(ControlEventBroker eventBroker) {
        if (this.eventBroker != eventBroker) {
            // A non-null broker must be owned by a node equal to this one; null is always accepted
            // and detaches the broker.
            if (eventBroker != null && !(this.equals(eventBroker.getOwner()))) {
                throw new IllegalArgumentException("This control is not the owner of provided broker");
            }
            ControlEventBroker oldBroker = this.eventBroker;
            this.eventBroker = eventBroker;
            // Children with no broker get a child broker of the new one, and this recurses down
            // the subtree. Child brokers chained to the old broker are re-parented, to null if the
            // new broker is null. Brokers that hang off any other parent are left alone.
            if (hasChildNodes()) {
                Iterator<ControlTreeNode> childNodeIterator = childNodeIterator();
                while (childNodeIterator.hasNext()) {
                    ControlTreeNode childNode = childNodeIterator.next();
                    ControlEventBroker childBroker = childNode.getEventBroker();
                    if (childBroker == null) {
                        if (eventBroker != null) {
                            childNode.setEventBroker(eventBroker.createChildBroker(childNode));
                        }
                    } else {
                        if (childBroker.getParentBroker() == oldBroker) {
                            childBroker.setParentBroker(eventBroker);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeEventBroker(boolean recursive) {
        // Dropped without the ownership check. Without recursion, children keep brokers whose
        // parent is still the removed broker.
        eventBroker = null;
        if (recursive && hasChildNodes()) {
            Iterator<ControlTreeNode> childNodeIterator = childNodeIterator();
            while (childNodeIterator.hasNext()) {
                ControlTreeNode childNode = childNodeIterator.next();
                ControlEventBroker childEventBroker = childNode.getEventBroker();
                if (childEventBroker != null) {
                    childEventBroker.setParentBroker(null);
                }
                childNode.removeEventBroker(recursive);
            }
        }
    }

    /**
     * Sets a default event broker for this instance and all child nodes.
     */
    public void createAndSetDefaultEventBroker() {
        // The new broker's owner is this node, so the ownership check in setEventBroker passes.
        setEventBroker(new DefaultControlEventBroker(this));
    }

    @Override
    public void copyNodeFrom(ControlTreeNode other) {
        // The description is overwritten, even with null, and no event fires. Properties are
        // merged: local {a=1, b=2} and other {b=3} give {a=1, b=3}.
        description = other.getDescription();
        if (other.hasProperties()) {
            if (properties == null) {
                properties = new HashMap<String, Serializable>();
            }
            other.getProperties(properties);
        }
    }

    @Override
    public String toString() {
        return "NODE{" + path + '}';
    }

    /**
     * Infers the most likely path for the given parameters.
     */
    private static ControlPath inferPath(String name, ControlTreeNode parent) {
        return new ControlPathImpl(parent != null ? parent.getPath() : null, new ControlPathElementImpl(name));
    }

}
