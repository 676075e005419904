package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.ControlTreeNode;

import java.util.Iterator;

/**
 * Iterator that contains no elements. This can be used as a safe answer from
 * methods that would otherwise either return <code>null</code> or use an
 * {@link java.util.Collections#EMPTY_LIST}.
 *
 */
final class EmptyControlNodeIterator implements Iterator<ControlTreeNode> {

    /**
     * The iterator is stateless, so one shared instance serves every caller.
     */
    static final EmptyControlNodeIterator INSTANCE = new EmptyControlNodeIterator();

    private EmptyControlNodeIterator() { }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public ControlTreeNode next() {
        // hasNext is always false, so there is never an element to return.
        throw new IllegalStateException("No next element");
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported.");
    }

}
