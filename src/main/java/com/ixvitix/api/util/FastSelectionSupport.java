package com.ixvitix.api.util;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface FastSelectionSupport<T> {

    /**
     * Selects the given object.
     * 
     * @param object Some object to select
     */
    public void fastSelect( T object );
}
