package com.ixvitix.api.server.model.control;

import com.ixvitix.api.model.control.ControlAttributeConstraint;

/**
 * Looks up {@link ValueEscapeHandler} matching the given
 * {@link ControlAttributeConstraint}.
 */
public interface AttributeValueEscapeHandlerLookup {
    /**
     * Finds an escape handler for the given constraint.
     */
    public ValueEscapeHandler findEscapeHandler (ControlAttributeConstraint<?> constraint);
}
