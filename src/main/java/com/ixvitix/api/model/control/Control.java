package com.ixvitix.api.model.control;

import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Set;

/**
 * Tree node holding three kinds of named children: child controls, attributes and collections.
 * Controls and collections can also be reached by index, attributes only by name.
 */
public interface Control extends ControlTreeNode {

    public boolean isEmpty();

    public void clear();


    /*
     * Children
     */

    public boolean hasChildren();

    public int getChildCount();

    /**
     * Child names act as keys. Lookup, containment and removal all go by name and give at most one
     * node.
     */
    public boolean containsChild(String name);

    public Set<String> getChildNames();

    /**
     * Positional counterpart of getChild(String). indexOfChild gives the position for a name.
     */
    public Control getChildAt(int index);

    public int indexOfChild(String name);

    public Control getChild(String name);

    public Control addChild(String name);

    public void removeChildAt(int index);

    public boolean removeChild(String name);

    public void removeAllChildren();

    public void indexChildren();


    /*
     * Attributes
     */

    public boolean hasAttributes();

    public int getAttributeCount();

    public boolean containsAttribute(String name);

    public Set<String> getAttributeNames();

    public ControlAttribute<?> getAttribute(String name);

    /**
     * Typed lookup. The class token picks the value type of the returned attribute, as in the
     * typed resolveAttribute overloads.
     */
    public <T extends Serializable> ControlAttribute<T> getAttribute(String name, Class<T> valueType);

    /**
     * The constraint fixes the attribute's value type T. The overload below also takes default
     * values as an array of that same T.
     */
    public <T extends Serializable> ControlAttribute<T> addAttribute(String name, ControlAttributeConstraint<T> constraint);

    public <T extends Serializable> ControlAttribute<T> addAttribute(String name, ControlAttributeConstraint<T> constraint,
            T[] defaultValues);

    public boolean removeAttribute(String name);

    public void removeAllAttributes();

    public void resetAttributes(boolean recursive);

    /**
     * Narrower form of resetAttributes(boolean). resetValues and resetTransitions choose which
     * part of each attribute is reset, since attributes carry both values and a transition.
     */
    public void resetAttributes(boolean recursive, boolean resetValues, boolean resetTransitions);


    /*
     * Collections
     */

    public boolean hasCollections();

    public int getCollectionCount();

    public boolean containsCollection(String name);

    public Set<String> getCollectionNames();

    public ControlCollection getCollectionAt(int index);

    public int indexOfCollection(String name);

    public ControlCollection getCollection(String name);

    public ControlCollection addCollection(String name, int size);

    /**
     * Items of a collection all share one structure. itemPrototype is the Control that gives it.
     */
    public ControlCollection addCollection(String name, int size, Control itemPrototype);

    public void removeCollectionAt(int index);

    public boolean removeCollection(String name);

    public void removeAllCollections();

    public void indexCollections();


    /*
     * Link resolution
     */

    /**
     * Resolve a node relative to this node.
     * 
     * @param path
     *            Path to a node
     * @return Node at specified path or null if the node does not exist
     */
    public ControlTreeNode resolve(ControlPath path);

    /**
     * Resolve a control node relative to this node.
     * 
     * @param path
     *            Path to a control node
     * @return Control node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node cannot be cast to control interface
     */
    public Control resolveControl(ControlPath path);

    /**
     * Resolve a attribute node relative to this node.
     * 
     * @param path
     *            Path to a attribute node
     * @return Attribute node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node cannot be cast to attribute interface
     */
    public ControlAttribute<?> resolveAttribute(ControlPath path);

    /**
     * Resolve a attribute node relative to this node.
     * 
     * @param path
     *            Path to a attribute node
     * @param valueType
     *            Type token used to cast the result as specific type of
     *            attribute
     * @return Attribute node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node can not be cast to specified attribute
     *             interface
     */
    public <T extends Serializable> ControlAttribute<T> resolveAttribute(ControlPath path, Class<T> valueType);

    /**
     * Resolve a collection node relative to this node.
     * 
     * @param path
     *            Path to a collection node
     * @return Collection node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node can not be cast to collection interface
     */
    public ControlCollection resolveCollection(ControlPath path);

    /**
     * Resolve a node relative to this node.
     * 
     * @param path
     *            Path to a node
     * @return Node at specified path or null if the node does not exist
     */
    public ControlTreeNode resolve(String path);

    /**
     * Resolve a control node relative to this node.
     * 
     * @param path
     *            Path to a control node
     * @return Control node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node can not be cast to control interface
     */
    public Control resolveControl(String path);

    /**
     * Resolve a attribute node relative to this node.
     * 
     * @param path
     *            Path to a attribute node
     * @return Attribute node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node can not be cast to attribute interface
     */
    public ControlAttribute<?> resolveAttribute(String path);

    /**
     * Resolve a attribute node relative to this node.
     * 
     * @param path
     *            Path to a attribute node
     * @param valueType
     *            Type token used to cast the result as specific type of
     *            attribute
     * @return Attribute node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node can not be cast to specified attribute
     *             interface
     */
    public <T extends Serializable> ControlAttribute<T> resolveAttribute(String path, Class<T> valueType);

    /**
     * Resolve a collection node relative to this node.
     * 
     * @param path
     *            Path to a collection node
     * @return Collection node at specified path or null if such node does not
     *         exist
     * @throws ControlTypeCastException
     *             If resolved node can not be cast to collection interface
     */
    public ControlCollection resolveCollection(String path);


    /*
     * Copying
     */

    public Control copy();

    public void copyFrom(Control other);

    /**
     * The monitor receives copyContextObject on every callback. ControlCopyMonitorAdapter answers
     * true from each before hook, for callers that need only some of them.
     */
    public <T> void copyFrom(Control other, ControlCopyMonitor<T> copyMonitor, T copyContextObject);

    public void copyFrom(Control other, ControlPath path);

    public <T> void copyFrom(Control other, ControlPath path, ControlCopyMonitor<T> copyMonitor, T copyContextObject);
}
