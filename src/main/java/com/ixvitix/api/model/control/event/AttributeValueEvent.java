/*
 * Event handed to value listeners when attribute values change at the given path.
 */
package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.path.ControlPath;

public class AttributeValueEvent
        extends AbstractControlChangeEvent {

    private static final long serialVersionUID = 1L;

    public AttributeValueEvent(Object source, ControlPath path) {
        super(source, path);
    }
}
