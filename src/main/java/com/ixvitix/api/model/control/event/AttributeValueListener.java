/*
 * Callback interface for attribute value change events.
 */
package com.ixvitix.api.model.control.event;

public interface AttributeValueListener extends ControlEventListener {

    void valueChanged(AttributeValueEvent ev);
}
