/*
 * Root of one cue's control tree, named from the cue id (cue 7 gives "cue_7", a null id gives
 * "cue_null"). Its createCopy returns the same type, so copy can cast.
 */
package com.ixvitix.api.cue.control;

import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.impl.SimpleControl;

public class CueControlTree extends CueControl implements ControlTree
{
    private static final long serialVersionUID = 1L;

    public CueControlTree(Integer cueId)
    {
        super(cueId, "cue_" + cueId);
    }

    @Override
    public CueControlTree copy()
    {
        return (CueControlTree) super.copy();
    }

    @Override
    protected SimpleControl createCopy()
    {
        return new CueControlTree(getCueId());
    }

}
