/*
 * Control used as a tree root, whose copy() is narrowed to return a ControlTree.
 */
package com.ixvitix.api.model.control;

public interface ControlTree extends Control {

    /*
     * Copying
     */

    public ControlTree copy();
}
