/*
 * Fills in a supplied root Control; it can be interrupted or fail with
 * ControlTreeBuilderException.
 */
package com.ixvitix.api.model.control;

public interface ControlTreeBuilder {
    public void buildControlTree(Control root) throws InterruptedException, ControlTreeBuilderException;
}
