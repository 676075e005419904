/*
 * Holds the node passed at construction and returns that same node from every resolve call, always
 * reporting itself static.
 */
package com.ixvitix.api.model.control;

public class StaticControlTreeNodeResolver<T extends ControlTreeNode> implements ControlTreeNodeResolver<T> {

    private final T result;

    public StaticControlTreeNodeResolver(T result) {
        this.result = result;
    }

    @Override
    public T resolve() {
        return result;
    }

    @Override
    public boolean isStatic() {
        return true;
    }
}
