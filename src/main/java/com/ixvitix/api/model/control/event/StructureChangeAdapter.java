package com.ixvitix.api.model.control.event;

/**
 * All four callbacks do nothing, so a subclass overrides only the notifications it needs.
 */
public class StructureChangeAdapter
        implements StructureChangeListener {

    @Override
    public void nodeChanged(StructureChangeEvent ev) {
        // Nothing to do - override them in subclass.
    }

    @Override
    public void nodeAdded(StructureChangeEvent ev) {
        // Nothing to do - override them in subclass.
    }

    @Override
    public void nodeRemoved(StructureChangeEvent ev) {
        // Nothing to do - override them in subclass.
    }

    @Override
    public void treeChanged(StructureChangeEvent ev) {
        // Nothing to do - override them in subclass.
    }

}
