/*
 * Base event holding the source object and the control path the change refers to; the path is
 * fixed when the event is built.
 */
package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.path.ControlPath;

import java.util.EventObject;

public abstract class AbstractControlChangeEvent
        extends EventObject
        implements ControlEvent {

    private final ControlPath path;

    public AbstractControlChangeEvent(Object source, ControlPath path) {
        super(source);
        this.path = path;
    }

    @Override
    public ControlPath getPath() {
        return path;
    }
}
