/*
 * Event handed to structure listeners for node changes, additions, removals and whole-tree
 * changes.
 */
package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.path.ControlPath;

public class StructureChangeEvent
        extends AbstractControlChangeEvent {

    private static final long serialVersionUID = 1L;

    public StructureChangeEvent(Object source, ControlPath path) {
        super(source, path);
    }
}
