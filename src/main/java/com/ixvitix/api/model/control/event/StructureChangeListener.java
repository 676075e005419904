/*
 * Callbacks for the four kinds of structure change that a broker dispatches.
 */
package com.ixvitix.api.model.control.event;

public interface StructureChangeListener extends ControlEventListener {

    void nodeChanged(StructureChangeEvent ev);

    void nodeAdded(StructureChangeEvent ev);

    void nodeRemoved(StructureChangeEvent ev);

    void treeChanged(StructureChangeEvent ev);
}
