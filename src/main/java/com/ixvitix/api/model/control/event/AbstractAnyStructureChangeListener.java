/*
 * Routes all four structure callbacks into one abstract structureChanged method, for listeners
 * that react the same way to any kind of structure change.
 */
package com.ixvitix.api.model.control.event;

public abstract class AbstractAnyStructureChangeListener
        implements StructureChangeListener {

    @Override
    public void nodeChanged(StructureChangeEvent ev) {
        structureChanged(ev);
    }

    @Override
    public void nodeAdded(StructureChangeEvent ev) {
        structureChanged(ev);
    }

    @Override
    public void nodeRemoved(StructureChangeEvent ev) {
        structureChanged(ev);
    }

    @Override
    public void treeChanged(StructureChangeEvent ev) {
        structureChanged(ev);
    }

    /**
     * Receives the unchanged event from whichever of the four callbacks fired.
     */
    protected abstract void structureChanged(StructureChangeEvent ev);
}
