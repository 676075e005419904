/*
 * Collection node of a cue control tree that stamps its cue id onto every item control it creates.
 * Items made at an index therefore share the cue of their collection, and getItem can cast them to
 * CueControl.
 */
package com.ixvitix.api.cue.control;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.impl.SimpleControl;
import com.ixvitix.api.model.control.impl.SimpleControlCollection;

public class CueControlCollection extends SimpleControlCollection
{
    private static final long serialVersionUID = 1L;

    private final Integer cueId;

    public CueControlCollection(Integer cueId, String name, Control parent, int size)
    {
        super(name, parent, size);

        this.cueId = cueId;
    }

    public CueControlCollection(Integer cueId, String name, Control parent)
    {
        super(name, parent);

        this.cueId = cueId;
    }

    public Integer getCueId()
    {
        return cueId;
    }

    @Override
    public CueControl getItem(int index)
    {
        return (CueControl) super.getItem(index);
    }

    @Override
    protected SimpleControlCollection createCopy()
    {
        // The copy keeps cue id, name and size but is given a null parent.
        return new CueControlCollection(getCueId(), getName(), null, getSize());
    }

    @Override
    protected SimpleControl createItemControl(int index)
    {
        // Each item is a CueControl bound to this collection and index, which the cast in getItem
        // relies on.
        return new CueControl(cueId, this, index);
    }
}
