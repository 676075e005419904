/*
 * Specializes the generic control node so that every node in one cue's control tree carries the id
 * of the cue it belongs to. The base SimpleControl builds children, collections, attributes and
 * copies through the protected create methods overridden here. Each override passes the same cueId
 * down, so a subtree grown from a cue control shares one cue id. The covariant getters then cast
 * the base results to the cue types, and those casts depend on the nodes having been created
 * through these factory overrides.
 */
package com.ixvitix.api.cue.control;

import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.impl.SimpleControl;
import com.ixvitix.api.model.control.impl.SimpleControlAttribute;
import com.ixvitix.api.model.control.impl.SimpleControlCollection;

import java.io.Serializable;

public class CueControl extends SimpleControl
{
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction and handed to every child, collection, attribute and copy this control
     * creates.
     */
    private final Integer cueId;

    public CueControl(Integer cueId, ControlCollection collection, int index)
    {
        super(collection, index);

        this.cueId = cueId;
    }

    public CueControl(Integer cueId, String name, ControlTreeNode parent)
    {
        super(name, parent);

        this.cueId = cueId;
    }

    public CueControl(Integer cueId, String name)
    {
        super(name);

        this.cueId = cueId;
    }

    public Integer getCueId()
    {
        return cueId;
    }

    @Override
    public CueControl getChildAt(int index)
    {
        // The cast holds when the child came from createChildControl or from a cue collection's
        // createItemControl; any other node type would throw ClassCastException.
        return (CueControl) super.getChildAt(index);
    }

    @Override
    public CueControl getChild(String name)
    {
        return (CueControl) super.getChild(name);
    }

    @Override
    public CueControlCollection getCollectionAt(int index)
    {
        return (CueControlCollection) super.getCollectionAt(index);
    }

    @Override
    public CueControlCollection getCollection(String name)
    {
        return (CueControlCollection) super.getCollection(name);
    }

    @Override
    public CueControlAttribute<?> getAttribute(String name)
    {
        return (CueControlAttribute<?>) super.getAttribute(name);
    }

    @Override
    protected SimpleControl createCopy()
    {
        // Supplies the parentless node a copy starts from, with the same cue id and name.
        return new CueControl(cueId, getName());
    }

    @Override
    protected SimpleControl createChildControl(String name)
    {
        return new CueControl(cueId, name, this);
    }

    @Override
    protected SimpleControlCollection createCollection(String name, int size)
    {
        // Collections get the cue id too, so their item controls are stamped with it as well.
        return new CueControlCollection(cueId, name, this, size);
    }

    @Override
    protected <T extends Serializable> SimpleControlAttribute<T> createAttribute(String name, ControlAttributeConstraint<T> constraint)
    {
        return new CueControlAttribute<T>(cueId, name, this, constraint);
    }
}
