/*
 * Common interface for controls, collections and attributes. Each node has a name, a type, a path
 * and a parent, plus an optional description, a set of serializable properties and an event
 * broker. copyNodeFrom takes node-level information from another node. getProperties fills a map
 * supplied by the caller instead of returning one, which is how ControlTreeDumper reads
 * properties.
 */
package com.ixvitix.api.model.control;

import com.ixvitix.api.model.control.event.ControlEventBroker;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public interface ControlTreeNode extends Serializable {

    /*
     * Node description
     */

    public String getName();

    public ControlTreeNodeType getNodeType();

    public ControlPath getPath();


    /*
     * Structure
     */

    public ControlTreeNode getParent();

    public String getDescription();

    public void setDescription(String description);


    public boolean hasChildNodes();

    public int getChildNodeCount();

    public boolean containsChildNode(String name);

    public Iterator<ControlTreeNode> childNodeIterator();


    public boolean hasProperties();

    public void getProperties(Map<String, ? super Serializable> properties);

    public Serializable getProperty(String key);

    public void setProperty(String key, Serializable value);


    /*
     * Event broker
     */

    public ControlEventBroker getEventBroker();

    public void setEventBroker(ControlEventBroker eventBroker);

    public void removeEventBroker(boolean recursive);


    /*
     * Intra-node copy support
     */

    /**
     * Non-deep copy (node information only) from one node to another
     */
    public void copyNodeFrom(ControlTreeNode other);
}
